/*
 * Paints a locked-level picture. One static bitmap, decoded once, is drawn whole at the given
 * scale with its center on (x, y), then four of its regions are tiled outward in fixed
 * bitmap-pixel steps. Each run stops at the first copy outside the drawable's bounds. setAlpha and
 * setColorFilter have no effect.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ixredex.game.mahjong.free.R;

public final class LockedLevelDrawable extends Drawable {

  /**
   * Static and shared, so draw relies on a constructor having already decoded it.
   */
  private static Bitmap bitmap = null;
  private static Rect srcRect = new Rect();
  private static Rect dstRect = new Rect();
  private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float scale;
  private int offsetX;
  private int offsetY;

  // constructor
  public LockedLevelDrawable( Context context, int x, int y, float scale ) {
    if ( bitmap == null )
      bitmap = BitmapFactory.decodeResource( context.getResources(), R.drawable.level_picker_locked_b );

    this.scale = scale;
    // The offsets put the scaled bitmap's center on (x, y). For a 200-pixel-wide bitmap at scale
    // 0.5 with x = 300, offsetX = round(300 - 50) = 250.
    this.offsetX = Math.round( x - bitmap.getWidth() * scale / 2.0F );
    this.offsetY = Math.round( y - bitmap.getHeight() * scale / 2.0F );
  }

  @Override
  public final void setAlpha( int alpha ) {
  }

  @Override
  public final void setColorFilter( ColorFilter cf ) {
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public final void draw( Canvas canvas ) {
    drawTileIfVisible( canvas, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 0, 0 );
    // Each call copies one source rectangle again and again, stepping by the given offset in
    // bitmap pixels (here -89, -72), until a copy leaves the bounds.
    drawRepeated( canvas, 0, 0, 89, 142, -89, -72 );
    drawRepeated( canvas, 0, 332, 218, 119, -218, 58 );
    drawRepeated( canvas, 489, 208, 222, 105, 222, -59 );
    drawRepeated( canvas, 608, 505, 89, 129, 89, 72 );
  }

  private void drawRepeated(Canvas canvas, int xPos, int yPos, int width, int height, int xOffset, int yOffset) {

    int x = xPos;
    int y = yPos;

    while ( true ) {
      x += xOffset;
      y += yOffset;
      if ( !drawTileIfVisible( canvas, xPos, yPos, width, height, x, y ) )
        return;
    }
  }

  private boolean drawTileIfVisible(Canvas canvas, int tileX, int tileY, int tileWidth, int tileHeight, int xOffset, int yOffset ) {

    srcRect.set(tileX, tileY, tileX + tileWidth, tileY + tileHeight);
    int scaledX = (int) (xOffset * this.scale);
    int scaledY = (int) (yOffset * this.scale);
    int scaledWidth = (int) (tileWidth * this.scale);
    int scaledHeight = (int) (tileHeight * this.scale);
    int left = scaledX + this.offsetX;
    int top = scaledY + this.offsetY;
    dstRect.set(left, top, left + scaledWidth, top + scaledHeight);
    Rect bounds = getBounds();

    boolean isVisible;
    // The overlap test uses strict edges, so a copy that only touches the bounds along an edge
    // counts as not visible and ends its run.
    if ( dstRect.right > bounds.left &&
        dstRect.bottom > bounds.top &&
        dstRect.left < bounds.right &&
        dstRect.top < bounds.bottom )
      isVisible = true;
    else
      isVisible = false;

    if ( isVisible )
      canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

    return isVisible;
  }

}
