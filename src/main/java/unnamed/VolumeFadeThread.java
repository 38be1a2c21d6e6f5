/*
 * Fades the music volume scale linearly from its current value to a target, then posts
 * VolumeFadeFinishTask to the main thread to set the final value.
 */
package unnamed;

import android.os.SystemClock;

final class VolumeFadeThread extends Thread {
	final SoundManager soundManager;
	private long durationMillis;
	final float targetVolume;

	VolumeFadeThread(SoundManager soundManager, long durationMillis, float targetVolume) {
		this.soundManager = soundManager;
		this.durationMillis = durationMillis;
		this.targetVolume = targetVolume;
	}

	@Override
	public final void run() {
		float startVolume = soundManager.volumeScale;
		long startTime = SystemClock.uptimeMillis();
	    long time;

	    while (!isInterrupted() && (time = SystemClock.uptimeMillis() - startTime) < durationMillis) {
			try {
				// E.g. start 0, target 1, duration 1000 ms: at 250 ms the scale is 0.25; runtime
				// errors from the player are ignored and the loop goes on.
				soundManager.setVolumeScale(startVolume +
					((time * (targetVolume - startVolume) / durationMillis) ));
			}
			catch (RuntimeException e) {}

	        Thread.yield();
	    }

	    // Posted whether the loop ended by time or by interrupt.
	    ViewUtils.mainHandler.post(new VolumeFadeFinishTask(this));
	}
}
