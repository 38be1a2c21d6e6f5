/*
 * Ends a fade on the main thread by applying the target volume at once, unless the manager was
 * released.
 */
package unnamed;

final class VolumeFadeFinishTask implements Runnable {
	private VolumeFadeThread task;

	VolumeFadeFinishTask(VolumeFadeThread task) {	this.task = task; }

	public final void run() {
		if (task.soundManager.context != null)
			task.soundManager.fadeMusic(task.targetVolume, 0L);
	}
}
