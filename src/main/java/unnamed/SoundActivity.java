package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

/**
 * Stop and resume audio when application not active.
 */
public abstract class SoundActivity
extends Activity {

	/**
	 * Shared by every activity of the app. The first onCreate creates it, and it is released only
	 * when the last activity is destroyed while exiting.
	 */
	public static SoundManager soundManager;

//
// core
//

    protected void createSoundManager() {
    	soundManager = new SoundManager(this);
    }

    protected void releaseSoundManager() {
    	soundManager.release();
    	soundManager = null;
    }

    /** application UI adjusted to start own activity */
    private static boolean startingOwnActivity = false;

    /** exiting intentionally */
    private static boolean exiting = false;

	/** sound manager created */
	private static boolean soundStarted = false;

	/** music started or resumed	 */
	private static boolean musicPlaying = true;

	/** current activities */
	private static int activityCount = 0;

	/** activity window present and not obscured */
    private boolean resumed = false;

    /** activity has focus */
    private boolean hasFocus = false;

    /** activity both resumed and focused */
    private boolean active = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys then control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Counts live instances across all subclasses. onDestroy decrements it.
		++ activityCount;

		if (!soundStarted) {
			soundStarted = true;
			createSoundManager();
		}
	}

    @Override
	protected void onResume() {
        super.onResume();
        resumed = true;
        updateActiveState();
	}

	@Override
	protected void onPause() {
        super.onPause();
        resumed = false;
        updateActiveState();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;

		// wait for focus for proper UI state
        if (!resumed || this.hasFocus) {
			updateActiveState();
        }
	}

	/**
	 * Stops or resumes application when application state change.
	 */
	private void updateActiveState() {
        boolean active = resumed && hasFocus;

        // Only transitions matter, so repeated pause or focus events do not pause or resume twice.
        if (this.active != active) {
            this.active = active;

			if (active) {
				exiting = false;

				if (!musicPlaying) {
					musicPlaying = true;
					soundManager.resumeSounds();
				}
			}
			else if (startingOwnActivity) {
				// Handing over to an own activity keeps music running. The flag is used up by this
				// one transition.
				startingOwnActivity = false;
			}
			else if (!exiting) {
				// Leaving for another app or the background pauses music. An intentional exit
				// skips this.
				musicPlaying = false;
				soundManager.setPaused(true);
			}
        }
	}

	@Override
	protected void onDestroy() {
		// If the last activity is destroyed without exiting, the manager is kept and soundStarted
		// stays true, so the next onCreate reuses it.
		if (-- activityCount == 0 && exiting) {
			soundStarted = false;
			releaseSoundManager();
		}

		super.onDestroy();
	}

//
// util
//
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();

		// A short class name starting with a dot means the component is in the app's own package.
		if (cn != null && cn.getShortClassName().charAt(0) == '.') {
			startingOwnActivity = true;
			exiting = false;
		}

		super.startActivityForResult(intent, requestCode);
	}

	/** back handling is done in finish(), which Activity no longer calls here since Android 12 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// Finishing to start an own activity is not an exit, so sound keeps playing.
		if (!startingOwnActivity) {
			exiting = true;
		}

		super.finish();
	}

}
