/*
 * Runnable that performs a click on the stored view when run. The activity argument is not kept.
 */
package unnamed;

import android.view.View;

import com.ixredex.game.mahjong.LevelPackSelectionActivity;

public final class ViewClickRunnable implements Runnable {

  private View view;

  public ViewClickRunnable( LevelPackSelectionActivity activity, View view ) {
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.callOnClick();
  }

}
