package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Static helpers that load images, texts and mesh data from the resources and assets.
 */
public final class ImageLoader
{
    /**
     * Loads a large picture, e.g. a background, with the shared {@link ViewUtils} decode options
     * (RGB_565 where the image has no alpha).
     */
    public static Drawable loadDrawable(Context context, int resId)
    {
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, ViewUtils.decodeOptions);
        // Anything that is not a bitmap (e.g. an XML drawable) is loaded the ordinary way.
        return bitmap != null ? new BitmapDrawable(res, bitmap) : res.getDrawable(resId);
    }

    /** Loads a drawable in full quality. */
    public static Drawable loadImage(Context context, int resId)
    {
        return context.getResources().getDrawable(resId);
    }

    /** Puts the unscaled pixel width and height of a bitmap resource into <code>size[0]</code> and <code>size[1]</code>. */
    public static void readSize(Context context, int resId, int[] size)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is used. inScaled=false gives the file's
        // pixels: a 100 px mdpi image reads 100 here, but 200 from getScaledSize on an xhdpi
        // device. A resource that does not decode leaves -1.
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
    }

    /** Puts the size a drawable is drawn at (its density-scaled intrinsic size) into <code>size</code>. */
    public static void getScaledSize(Context context, int resId, int[] size)
    {
        Drawable drawable = context.getResources().getDrawable(resId);
        // A drawable with no intrinsic size, such as a colour, gives -1.
        size[0] = drawable.getIntrinsicWidth();
        size[1] = drawable.getIntrinsicHeight();
    }

    /** Reads a text asset as UTF-8, or returns <code>null</code> if it cannot be read. */
    public static String loadText(Context context, String assetName)
    {
        try
        {
            return new String(ViewUtils.readFully(context.getAssets().open(assetName)), "UTF-8");
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** Counts the numbered drawables <code>prefix1 .. prefixN</code>, e.g. "@drawable/game_tile". */
    public static int countDrawables(Context context, String prefix)
    {
        // Stops at the first gap: with tiles 1, 2, 3 and 5 the count is 3.
        int count = 0;
        while (resolveDrawable(context, prefix, count + 1) != 0) ++count;
        return count;
    }

    /** The resource id of the <code>index</code>-th (1-based) numbered drawable of a prefix, 0 if there is none. */
    public static int resolveDrawable(Context context, String prefix, int index)
    {
        // "@drawable/game_tile" and 2 give "drawable/game_tile2", which getIdentifier resolves as
        // type/name with a null type. An unknown name gives 0.
        String name = (prefix.startsWith("@") ? prefix.substring(1) : prefix) + index;
        return context.getResources().getIdentifier(name, null, context.getPackageName());
    }

    /** Reads <code>count</code> little-endian floats into a direct, native-order buffer for GL. */
    public static FloatBuffer readFloatBuffer(InputStream in, int count) throws IOException
    {
        // GL needs a direct buffer in native order. Each float takes 4 bytes, each short 2.
        FloatBuffer buffer = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put() converts from the little-endian view into native order. position(0) lets GL read
        // from the start.
        buffer.put(read(in, count * 4).asFloatBuffer()).position(0);
        return buffer;
    }

    /** Reads <code>count</code> little-endian shorts into a direct, native-order buffer for GL. */
    public static ShortBuffer readShortBuffer(InputStream in, int count) throws IOException
    {
        ShortBuffer buffer = ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(read(in, count * 2).asShortBuffer()).position(0);
        return buffer;
    }

    private static ByteBuffer read(InputStream in, int length) throws IOException
    {
        byte[] bytes = new byte[length];
        // Throws EOFException if the stream ends early. DataInputStream reads nothing ahead, so
        // the next call continues on the same stream exactly where this one stopped.
        new DataInputStream(in).readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The campaign number of a pack: the campaigns are the packs 12, 9 and 10, in this order
     * (1, 2, 3); any other pack gives 0.
     */
    public static int campaignNumberOf(int pack)
    {
        switch (pack)
        {
            case 12: return 1;
            case 9: return 2;
            case 10: return 3;
            default: return 0;
        }
    }
}
