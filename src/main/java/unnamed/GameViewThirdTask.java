package unnamed;

import com.ixredex.game.mahjong.GameView;

public final class GameViewThirdTask implements Runnable {

  private GameView view;

  public GameViewThirdTask( GameView view ) {
    this.view = view;
  }

  @Override
  public final void run() {
    // Forwards the round end to the view's listener.
    GameView.getListener( view ).onRoundEnd();
  }

}
