/*
 * Posts the level pack selection activity itself, as a Runnable, onto the UI thread of the
 * activity its getActivity returns.
 */
package unnamed;

import com.ixredex.game.mahjong.LevelPackSelectionActivity;

public final class UiPosterLevelPack implements UiPoster {

  private LevelPackSelectionActivity activity;

  public UiPosterLevelPack( LevelPackSelectionActivity activity ) {
    this.activity = activity;
  }

  @Override
  public final void post() {
    this.activity.getActivity().runOnUiThread( this.activity );
  }

}
