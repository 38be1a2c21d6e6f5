package unnamed;

import com.ixredex.game.mahjong.ShopActivity;

public final class ShopUiPoster implements UiPoster {

  final ShopActivity activity;

  public ShopUiPoster( ShopActivity activity ) {
    this.activity = activity;
  }

  @Override
  public final void post() {
    // The shop rebuilds its rows on the UI thread.
    this.activity.getActivity().runOnUiThread( new ShopRefreshRunnable( this ) );
  }

}
