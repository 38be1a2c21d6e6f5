/*
 * When the fading music changes its paused state, this performs the activity's deferred sound
 * manager release.
 */
package unnamed;

final class TransitionCallback implements PlaybackCallback {
  private BaseActivity activity;

  TransitionCallback(BaseActivity target) {
    activity = target;
  }

  @Override public final void onPausedChanged(boolean paused) {
    activity.superReleaseSoundManager();
  }
}
