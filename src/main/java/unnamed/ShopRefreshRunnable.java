/*
 * Runs on the UI thread for a ShopUiPoster and refreshes the shop's catalogue with the billing
 * manager from the application context.
 */
package unnamed;

import com.ixredex.game.mahjong.Application;

final class ShopRefreshRunnable implements Runnable {

  private ShopUiPoster poster;

  ShopRefreshRunnable( ShopUiPoster poster ) {
    this.poster = poster;
  }

  @Override
  public final void run() {
    this.poster.activity.refreshCatalogue( ( (Application) this.poster.activity.getApplicationContext() ).getBillingManager() );
  }

}
