package unnamed;

import android.content.Context;
import android.opengl.GLES10;
import android.os.SystemClock;
import android.view.ViewConfiguration;

import javax.microedition.khronos.opengles.GL10;

/**
 * The board camera: pan, zoom, yaw and pitch set by touch on the UI thread, an opening animation
 * from a start pose to a target pose, and the projection and view transforms on the GL thread.
 */
public final class CameraController {

  // Distance of the board at zoom 1; a larger zoom brings it closer.
  private static final float DISTANCE = 16.0F;

  // pose: panX/panY move the board, rotationY turns it (yaw), rotationX tilts it (pitch)
  public float panX, panY;
  public float zoom = 0.5F;
  public float rotationX, rotationY;
  public float minZoom = 0.65F;
  public float maxZoom = 2.0F;

  // touch state, kept by GameView.onTouchEvent
  public float downX, downY;
  /**
   * -1 means no pointer is down.
   */
  public float activePointer = -1.0F;
  public boolean dragging;
  public float lastX, lastY, lastX2, lastY2;
  /**
   * The platform touch slop, in pixels scaled to the screen density.
   */
  public float dragThreshold;

  // Light multiplier for the tiles: the top layer's brightness of about 0.567 becomes fully lit.
  public float intensity = 1.0F / 0.567F;

  // Opening animation. A negative duration means no animation runs; it is written last by the UI
  // thread, because the GL thread reads these fields.
  public volatile float duration = -1.0F;
  public long startTime;
  public float startCenterX, startCenterY, startZoom, startRotation, startTilt;
  public float targetCenterX, targetCenterY, targetZoom, targetRotation, targetTilt;

  public CameraController(Context context) {
    dragThreshold = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  /** Sets a perspective projection for the new surface size. */
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    float near = 1.0F;
    // Half-height of the near plane for a 45° vertical field of view: tan(22.5°) ≈ 0.414.
    float top = near * (float)Math.tan(Math.toRadians(45.0 / 2));
    // Widened by the aspect ratio, e.g. 800x480 gives right ≈ 0.69. The max() keeps a zero-height
    // surface from dividing by zero.
    float right = top * width / Math.max(height, 1);
    GLES10.glMatrixMode(GL10.GL_PROJECTION);
    GLES10.glLoadIdentity();
    GLES10.glFrustumf(-right, right, -top, top, near, 100.0F);
  }

  /** Advances the opening animation and applies the view transform to the model-view matrix. */
  public void onDrawFrame(GL10 gl) {
    // The volatile field is read once, so a whole frame uses one value even if the UI thread
    // writes it meanwhile.
    float length = duration;
    if (length >= 0.0F) {
      // Times are uptimeMillis values, so startTime must come from that clock. A zero duration
      // jumps straight to the target.
      float t = length > 0.0F ? (SystemClock.uptimeMillis() - startTime) / length : 1.0F;
      if (t >= 1.0F) {
        t = 1.0F;
        // Setting -1 ends the animation, and later frames leave the pose to touch input.
        duration = -1.0F;
      }
      // eases out: fast at first, slowing down towards the target
      t = 1.0F - (1.0F - t) * (1.0F - t);
      // Example: halfway through in time (t = 0.5), the pose has covered 0.75 of the way.
      panX = startCenterX + t * (targetCenterX - startCenterX);
      panY = startCenterY + t * (targetCenterY - startCenterY);
      zoom = startZoom + t * (targetZoom - startZoom);
      rotationY = startRotation + t * (targetRotation - startRotation);
      rotationX = startTilt + t * (targetTilt - startTilt);
    }

    // Multiplies onto whichever matrix is current. onSurfaceChanged leaves GL_PROJECTION selected,
    // so the caller must select and reset the model-view matrix first. Zoom 1 puts the board 16
    // units away, zoom 2 puts it 8.
    GLES10.glTranslatef(panX, panY, -DISTANCE / zoom);
    // GL applies these to vertices in reverse order: yaw about the board's own vertical axis
    // first, then the tilt, then the move.
    GLES10.glRotatef(rotationX, 1, 0, 0);
    GLES10.glRotatef(rotationY, 0, 1, 0);
  }
}
