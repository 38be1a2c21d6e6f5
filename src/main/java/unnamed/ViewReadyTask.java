package unnamed;

import com.ixredex.game.mahjong.GameView;

/**
 * Tells the view's listener of the first drawn frame; the tests run it by hand instead.
 */
public final class ViewReadyTask implements Runnable {

  private GameView view;

  public ViewReadyTask( GameView view ) {
    this.view = view;
  }

  @Override
  public final void run() {
    // Forwards the first drawn frame to the view's listener.
    GameView.getListener( view ).onViewReady();
  }

}
