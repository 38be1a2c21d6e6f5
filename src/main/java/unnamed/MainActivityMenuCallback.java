/*
 * Confirmation callback that calls MainActivity.finishFrom on its activity once the user confirms.
 */
package unnamed;

import com.ixredex.game.mahjong.MainActivity;

public final class MainActivityMenuCallback implements ConfirmCallback {

  private MainActivity activity;

  // constructor
  public MainActivityMenuCallback( MainActivity activity ) {
    this.activity = activity;
  }

  @Override
  public final void onConfirm() {
    MainActivity.finishFrom( this.activity );
  }

}
