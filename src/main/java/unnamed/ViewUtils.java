package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A helper class that provides functionality that may be re-used by multiple controllers.
 */
@SuppressWarnings({"UnusedDeclaration"})
public final class ViewUtils {
    /**
     * A shared random number generator.
     */
    public static final Random random = new Random();

    /**
     * An {@linkplain android.os.Handler android.os.Handler} constructed from the application's main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An android.os.Handler running on a background thread.
     */
    public static final Handler backgroundHandler;

    /**
     * A static paint for general purposes.
     */
    public static final Paint paint;

    static BitmapFactory.Options decodeOptions;

    static {
        // The background thread is started once when the class loads and is never quit, so all
        // users share one looper.
        HandlerThread thread = new HandlerThread("BACKGROUND_HANDLER");
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());

        // paint:
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        decodeOptions = new BitmapFactory.Options();
        // Purgeable, shareable RGB_565 decoding uses two bytes per pixel instead of four.
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    // Returns min when the value is below min, otherwise the value capped at max. If min is
    // greater than max, any value below min returns min.
    public static float clamp(float value, float min, float max)
    {
        if (value < min) return min;
        return value > max ? max : value;
    }


    /**
     * Shuffles four array elements, starting at <code>startIndex</code>.
     * The <code>count</code> parameter is not used.
     */
    public static void shuffleIntRange(int[] array, int startIndex, int count)
    {
        // This shuffles four single elements, startIndex to startIndex+3. The array must hold at
        // least startIndex+4 elements.
        shuffleIntBlocks(array, startIndex, 4, 1);
    }


    /**
     * Shuffles an array in the same way as java.util.Collections shuffles a list, but with two-element blocks.
     * The <code>offset</code> parameter is not used; the whole array is shuffled.
     */
    public static void shuffleIntArray(int[] array, int offset)
    {
        // For an odd length the last element is never moved; for example, length 7 shuffles the
        // pairs in indices 0 to 5.
        shuffleIntBlocks(array, 0 /*offset*/, array.length / 2, 2);
    }


    // This is a Fisher-Yates shuffle over blocks that walks from the last block down to the
    // second. Block order changes, but the elements inside a block keep their order. Fewer than
    // two blocks leaves the array unchanged.
    private static void shuffleIntBlocks(int[] array, int offset, int count, int inBlocksOf)
    {
        int endIndex = offset + inBlocksOf * count;
        int pivot = offset + inBlocksOf;             // pivot index to copy from/swap with
        while (count >= 2)
        {
            // The random index picks a block in the unshuffled part, and j points just past that
            // block's end. Each inner loop swaps one element pair from the back, so the picked
            // block may be the current last block itself, which leaves it in place.
            int j = random.nextInt(count--) * inBlocksOf + pivot;
            int k = inBlocksOf;
            while (k > 0)
            {
                int temp = array[--endIndex];
                array[endIndex] = array[--j];
                array[j] = temp;
                k--;
            }
        }
    }

    /**
     * Shuffles a list in two-element blocks.
     * The <code>offset</code> parameter is not used; the whole list is shuffled.
     */
    public static <E extends Object> void shuffleList(List<E> list, int offset)
    {
        // The same two-element block shuffle as shuffleIntBlocks, applied to a list. An odd
        // trailing element stays in place. The list must support set().
        int count = list.size() / 2;
        int inBlocksOf = 2;
        int endIndex = 0 /*offset*/ + inBlocksOf * count;
        int pivot = 0 /*offset*/ + inBlocksOf;       // pivot index to copy from/swap with
        while (count >= 2)
        {
            int j = random.nextInt(count--) * inBlocksOf + pivot;
            int k = inBlocksOf;
            while (k > 0)
            {
                E temp = list.get(--endIndex);
                list.set(endIndex, list.get(--j));
                list.set(j, temp);
                k--;
            }
        }
    }


    /**
     * Checks if a view or model has actual text in it. Returns <code>false</code> if the value is <code>null</code>
     * (spaces and control characters are not regarded as text).
     */
    public static boolean hasText(Object viewOrModel)
    {
        if (viewOrModel != null)
        {
            CharSequence text = toCharSequence(viewOrModel);
            for (int i = text.length() - 1; i >= 0; --i)
            {
                char c = text.charAt(i);
                // Characters below '!' (spaces and control characters) and U+00FF are ignored, so
                // "  \n" counts as having no text.
                if (c >= '!' && c != (char) 255)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasKnownText(Object textView)
    {
        if (!hasText(textView)) return false;
        String value = toText(textView);
        // The check is case-insensitive and compares the whole text with surrounding whitespace
        // included, so " unknown" counts as known text.
        return !value.equalsIgnoreCase("unknown");
    }


    private static CharSequence toCharSequence(Object viewOrModel)
    {
        Object result = viewOrModel instanceof TextView ? ((TextView) viewOrModel).getText() : viewOrModel;
        // A TextView contributes its text, a CharSequence is used as is, and any other object
        // contributes its toString(). Null yields the empty string.
        return result instanceof CharSequence ? (CharSequence) result : result != null ? result.toString() : "";
    }

    public static String toText(Object viewOrModel)
    {
        return toCharSequence(viewOrModel).toString();
    }

    public static Uri toUri(Object viewOrModel)
    {
        String uri = toText(viewOrModel);
        // All whitespace, including inner spaces, is removed because URIs cannot contain it and
        // pasted text may be wrapped.
        uri = uri.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').replace(" ", ""); // a single trim is not enough
        if (uri.indexOf(':') < 0)
        {
            uri = uri.indexOf('@') < 0 ? "http://" + uri : "mailto:" + uri;
        }
        return Uri.parse(uri);
    }

    public static String getMarketId(Uri uri)
    {
        if (uri == null) return null;

        boolean market = "market".equalsIgnoreCase(uri.getScheme());
        String host = uri.getHost();
        if ((market && "details".equalsIgnoreCase(host))
                || "market.android.com".equalsIgnoreCase(host)
                || "play.google.com".equalsIgnoreCase(host))
        {
            return uri.getQueryParameter("id");
        }
        else if (market)
        {
            return uri.getLastPathSegment();
        }
        return null;
    }


    /**
     * Reads the stream until its end, closes it and returns all bytes read.
     */
    public static byte[] readFully(InputStream stream) throws IOException
    {
        // The buffers double in size starting at 1 KiB (1024, 2048, 4096, ...), so 53 slots cover
        // far more than an int-sized total. Sizes beyond the int range are never reached because
        // the byte count overflows first.
        byte[][] builtinBuffers = new byte[53][];
        builtinBuffers[0] = new byte[1024];
        int bufferIndex = 0;
        int offset = 0;
        int totalCount = 0;
        while (true)
        {
            int length = builtinBuffers[bufferIndex].length;
            int readCount = stream.read(builtinBuffers[bufferIndex], offset /* offset within the current buffer */, length - offset);
            // Both end of stream (-1) and a zero-length read end the loop.
            if (readCount <= 0)
                break;
            offset += readCount;
            if (offset >= length)
            {
                ++bufferIndex;
                // A new buffer is allocated each time the current one fills, even when the stream
                // ends right after.
                builtinBuffers[bufferIndex] = new byte[1 << (10 + bufferIndex)]; // double size
                offset = 0;
            }
            totalCount += readCount;
        }
        try
        {
            if (stream != null) stream.close();
        }
        catch (Throwable ignored)
        {
        }

        byte[] bytes = new byte[totalCount];
        int totalOffset = 0;
        bufferIndex = 0;

        while (totalOffset < totalCount)
        {
            int length = builtinBuffers[bufferIndex].length;
            length = totalCount - totalOffset > length ? length : totalCount - totalOffset;
            System.arraycopy(builtinBuffers[bufferIndex], 0, bytes, totalOffset, length);
            // Each buffer is released once it has been copied, so the parts can be
            // garbage-collected during assembly.
            builtinBuffers[bufferIndex] = null;
            totalOffset += length;
            bufferIndex += 1;
        }

        return bytes;
    }

    /**
     * Finds all views in a view hierarchy.
     *
     * @param view the root of the view hierarchy.
     */
    public static List<View> findViews(View view)
    {
        return ViewUtils.findViewsOfType(view, View.class);
    }

    private static <T extends View> List<T> findViewsOfType(View root, Class<T> type)
    {
        final List<T> list = new ArrayList<T>();
        //noinspection  ConstantConditions
        if (root != null)
        {
            // The check is against the runtime class, so subclasses of the type match as well. The
            // root comes before its descendants, in depth-first order.
            if (type.isAssignableFrom(root.getClass()))  // is instance
                list.add((T) root);
            if (root instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup) root;
                for (int i = 0; i < group.getChildCount(); ++i)
                {
                    list.addAll(findViewsOfType(group.getChildAt(i), type));
                }
            }
        }
        return list;
    }


    public static long totalAnimationDuration(Context context, int... animationResIds)
    {
        long total = 0;
        for (int i = animationResIds.length - 1; i >= 0; --i)
        {
            int resId = animationResIds[i];
            // A resource id of 0 is skipped. The result is the longest single start offset plus
            // duration, not the sum of the animations.
            if (resId != 0)
            {
                Animation anim = AnimationUtils.loadAnimation(context, resId);
                total = Math.max(total, anim.getStartOffset() + anim.getDuration());
            }
        }
        return total;
    }

    public static void offsetAnimations(long startOffsetIncrement, Animation... anims)
    {
        for (int i = anims.length - 1; i >= 0; --i)
        {
            // Null entries are skipped, and every other animation is shifted by the same amount.
            if (anims[i] != null)
                anims[i].setStartOffset(anims[i].getStartOffset() + startOffsetIncrement);
        }
    }

    public static void setTypefacePreservingStyle(TextView textView, Typeface typeface)
    {
        // A view with no typeface has no style to keep, so the typeface is set directly.
        if (textView.getTypeface() == null)
        {
            textView.setTypeface(typeface);
        }
        else
        {
            // Keep the current style (e.g. bold or italic) of the view:
            textView.setTypeface(typeface, textView.getTypeface().getStyle());
        }
    }

}
