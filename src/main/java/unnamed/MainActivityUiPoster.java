/*
 * Posts work to the UI thread. Each post wraps this poster in a MainActivityUiRunnable, which then
 * runs the activity.
 */
package unnamed;

import com.ixredex.game.mahjong.MainActivity;

public final class MainActivityUiPoster implements UiPoster {

  final MainActivity activity;

  public MainActivityUiPoster( MainActivity activity ) {
    this.activity = activity;
  }

  @Override
  public final void post() {
    this.activity.runOnUiThread( new MainActivityUiRunnable(this) );
  }

}
