package unnamed;

import com.ixredex.game.mahjong.Application;

final class ShopProductRunnable implements Runnable {

  private ShopUiPoster poster;

  ShopProductRunnable( ShopUiPoster poster ) {
    this.poster = poster;
  }

  @Override
  public final void run() {
    // Requires the application context to be the game's Application class, or the cast fails.
    this.poster.activity.attachBillingManager( ( (Application) this.poster.activity.getApplicationContext() ).getBillingManager() );
  }

}
