/*
 * Runnable that tells the game view's listener a round has started.
 */
package unnamed;

import com.ixredex.game.mahjong.GameView;

public final class RoundStartTask implements Runnable {

  private GameView view;

  public RoundStartTask( GameView view ) {
    this.view = view;
  }

  @Override
  public final void run() {
    GameView.getListener( view ).onRoundStart();
  }

}
