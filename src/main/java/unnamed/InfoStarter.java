/*
 * Runs on the main handler and starts the intent that InfoFetcher prepared, using that fetcher's
 * context.
 */
package unnamed;

import android.content.Intent;

final class InfoStarter implements Runnable {
  private InfoFetcher owner;
  private Intent intent;

  InfoStarter(InfoFetcher owner, Intent intent) {
    this.owner = owner;
    this.intent = intent;
  }

  @Override public final void run() {
    owner.context.startActivity(intent);
  }
}
