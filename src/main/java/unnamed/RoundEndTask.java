/*
 * Runnable that tells the game view's listener a round has ended.
 */
package unnamed;

import com.ixredex.game.mahjong.GameView;

public final class RoundEndTask implements Runnable {

  private GameView view;

  public RoundEndTask( GameView view ) {
    this.view = view;
  }

  @Override
  public final void run() {
    GameView.getListener( view ).onRoundEnd();
  }

}
