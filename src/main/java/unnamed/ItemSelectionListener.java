package unnamed;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the items of a {@link SceneRenderer} for picking and is told which one was tapped.
 */
public interface ItemSelectionListener {

  /** Called on the main thread with the item under a tap. */
  void onItemSelected(Object item);

  /** Draws one item's shape in the current colour, on the GL thread. */
  void drawItem(GL10 gl, Object item);

}
