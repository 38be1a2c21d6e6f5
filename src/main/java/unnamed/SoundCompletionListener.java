/*
 * When the music completes, calls the sound manager's one-shot pause callback with true, which
 * clears it.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * Music player callback for suspending music.
 */
public final class SoundCompletionListener
implements MediaPlayer.OnCompletionListener {
	private SoundManager soundManager;


	public SoundCompletionListener(SoundManager controller) {
		soundManager = controller;
	}

	public final void onCompletion(MediaPlayer mp) {
		soundManager.notifyPauseCallback(true);
	}
	
}
