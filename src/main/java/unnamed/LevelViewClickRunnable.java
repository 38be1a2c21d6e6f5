/*
 * Runnable that performs a click on the stored view when run. The activity argument is not kept.
 */
package unnamed;

import android.view.View;

import com.ixredex.game.mahjong.LevelSelectionActivity;

public final class LevelViewClickRunnable implements Runnable {

  private View view;

  public LevelViewClickRunnable( LevelSelectionActivity activity, View view ) {
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.callOnClick();
  }

}
