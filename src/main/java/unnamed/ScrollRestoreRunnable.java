/*
 * Sets the stored view's horizontal scroll to the last value saved by LevelPackSelectionActivity.
 * The activity argument is not kept.
 */
package unnamed;

import android.view.View;

import com.ixredex.game.mahjong.LevelPackSelectionActivity;

public final class ScrollRestoreRunnable implements Runnable {

  private View view;

  public ScrollRestoreRunnable( LevelPackSelectionActivity activity, View view ) {
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.setScrollX( LevelPackSelectionActivity.getLastScrollX() );
  }

}
