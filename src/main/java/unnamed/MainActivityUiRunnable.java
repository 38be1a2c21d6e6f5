/*
 * Runs on the UI thread and calls run on the poster's activity.
 */
package unnamed;

final class MainActivityUiRunnable implements Runnable {

  private MainActivityUiPoster poster;

  MainActivityUiRunnable( MainActivityUiPoster poster ) {
    this.poster = poster;
  }

  @Override
  public final void run() {
    this.poster.activity.run();
  }

}
