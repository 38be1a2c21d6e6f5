package unnamed;

import android.opengl.GLES10;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Picks the item under a tap by colour: the next frame first draws every item in a flat colour
 * that encodes its index, reads the pixel under the tap and hands the item to the main thread.
 */
public final class SceneRenderer<T> {

  private final List<T> items;
  private final ItemSelectionListener listener;
  /**
   * Room for one RGBA pixel, in the direct buffer that glReadPixels writes into.
   */
  private final ByteBuffer pixel = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
  private int width, height;

  // tap waiting for the GL thread; written on the UI thread
  private volatile boolean pickPending;
  private volatile float pickX, pickY;

  public SceneRenderer(List<T> items, ItemSelectionListener listener) {
    this.items = items;
    this.listener = listener;
  }

  /** Records a tap (the lifting finger) for picking in the next frame. */
  public boolean handleTouch(MotionEvent event) {
    // Only the lifting finger picks; other actions return false and are left to other handlers.
    if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
      return false;
    }
    pickX = event.getX();
    pickY = event.getY();
    pickPending = true;
    return true;
  }

  public void onSurfaceChanged(GL10 gl, int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Runs first in a frame. The model-view matrix still holds the last frame's transform, so the
   * items land where they were seen; the real frame clears and draws over them afterwards.
   */
  public void onDrawFrame(GL10 gl) {
    if (!pickPending) {
      return;
    }
    // Cleared before the tap is read; a tap arriving later sets it again for the next frame.
    pickPending = false;

    GLES10.glClearColor(0, 0, 0, 0);
    GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    // Textures, blending and lighting would change the flat colours and so the index read back.
    GLES10.glDisable(GL10.GL_TEXTURE_2D);
    GLES10.glDisable(GL10.GL_BLEND);
    GLES10.glDisable(GL10.GL_LIGHTING);

    // Index i is drawn as the number i + 1 in 5 bits per channel, which survives an RGB565
    // surface; black (0) is the background.
    for (int i = 0; i < items.size(); i++) {
      // Ids up to 32767 fit the 15 bits; black, 0, stays free for the background.
      int id = i + 1;
      // Example: index 40 is id 41 = 9 + 1 * 32, drawn as red 9/31, green 1/31 and blue 0.
      GLES10.glColor4f((id & 31) / 31.0F, (id >> 5 & 31) / 31.0F, (id >> 10 & 31) / 31.0F, 1.0F);
      listener.drawItem(gl, items.get(i));
    }

    pixel.clear();
    // GL counts rows from the bottom, so y is flipped: with height 480, a tap at y 0 reads row
    // 479.
    GLES10.glReadPixels((int)pickX, height - 1 - (int)pickY, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixel);
    GLES10.glEnable(GL10.GL_BLEND);

    // Each channel goes back from 0..255 to 0..31 with rounding: 9/31 stored as 74 gives 74 * 31 /
    // 255, about 9.
    int id = Math.round((pixel.get(0) & 0xFF) * 31 / 255.0F)
        | Math.round((pixel.get(1) & 0xFF) * 31 / 255.0F) << 5
        | Math.round((pixel.get(2) & 0xFF) * 31 / 255.0F) << 10;
    // The background and colours past the end of the list select nothing.
    if (id > 0 && id <= items.size()) {
      final Object item = items.get(id - 1);
      // onItemSelected runs on the main thread, not on the GL thread that drew the frame.
      ViewUtils.mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onItemSelected(item);
        }
      });
    }
  }
}
