package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.ixredex.game.mahjong.free.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SoundManager {
//
// core
//
	/**
	 * Creates sound manager for default raw resource class
	 * @param context
	 */
	public SoundManager(Context context) {
		// Looks up the app's R$raw class by package name and allows up to 3 simultaneous effects.
		this(context, null, 3);
	}

	/**
	 * Initializes media player for decoded music stream, short sound effects and volume preference.
	 * @param context Current vm context
	 * @param rClassFx R class to auto-load prefixed resources
	 * @param maxEffectSounds number of normal prioritiy sound effects, or 0 to disable
	 */
	public SoundManager(Context context, Class<?> rClassFx, int maxEffectSounds) {
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager != null) {
			audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// If another app is already playing music, start muted until resumeSounds.
			soundAllowed = !audioManager.isMusicActive();
		}

	    // Both volumes default to 0.5 when not yet stored.
	    preferences = context.getSharedPreferences("volume", Context.MODE_PRIVATE);
		musicVolume = preferences.getFloat("music", 0.5f);
		fxVolume = preferences.getFloat("fx", 0.5f);

	    if (maxEffectSounds > 0)
		try {
			// initialize sound pool with sounds from R
			if (rClassFx == null) {
				// If the class is missing, the catch below lets construction continue without
				// effects.
				rClassFx = Class.forName(context.getPackageName() + ".R$raw");
			}

			for (Field f: rClassFx.getFields()) {
				if (f.getName().startsWith("fx_")) {
					int rid = f.getInt(null);

					// The pool is created only when at least one fx_ resource exists, so soundPool
					// may stay null.
					if (soundPool == null) {
						soundPool = new SoundPool(maxEffectSounds, AudioManager.STREAM_MUSIC, 0);
					    activeStreams = new ArrayList<Integer>(maxEffectSounds);

					    fxSoundIds = new HashMap<Integer, Integer>();
					}

					fxSoundIds.put(rid, soundPool.load(context, rid, 0));
				}
			}
		}
		catch (ClassNotFoundException e) {}
	    catch (IllegalArgumentException e) {}
	    catch (IllegalAccessException e) {}
	}

//
// music
//
    /** determines if sound currently can be played */
	public boolean soundAllowed = true;

	/** currently playing music resource ID */
    public int musicResId = 0;

    /** music player */
	public MediaPlayer musicPlayer = null;

	/** callback notified when music stops */
	public PlaybackCallback pauseCallback = null;

	/** music volume */
	public float musicVolume = 0.5f;

	/**
	 * Plays looping music from resource.
	 * @param resId Soundtrack resource ID
	 */
	public final void playMusic(int resId, long duration) {
		// A zero-duration fade to 0 releases any current player and notifies the pause callback
		// with false.
		fadeMusic(0f, 0L); // cancel any previous fading
	    checkDuration(duration);

	    // Recorded even when the volume is 0 and no player is created.
	    musicResId = resId;

	    // no point playing if no volume
	    if (musicVolume > 0) {
			musicPlayer = MediaPlayer.create(context, resId);

			if (musicPlayer != null) {
				musicPlayer.setLooping(true);

				// Durations of 10 ms or less start at full scale with no fade. For example, 2000
				// starts silent and reaches full scale after 2 s.
				boolean fading = soundAllowed && duration > 10L;
				setVolumeScale(fading? 0f: 1f);

				// When sound is not allowed the player is created but not started. resumeSounds
				// starts it later.
				if (soundAllowed)
					musicPlayer.start();

				if (fading)
					fadeMusic(1f, duration);
			}
	    }
	}

//
// effects
//
	/** effects volume (0 to 1.0) */
	public float fxVolume = 0.5f;

	/** sound effects player */
	public SoundPool soundPool;

	/** currently played effect streams (obtained from <code>SoundPool#play</code>) */
	public List<Integer> activeStreams;

	/**
	 * Associates R class field value with sound ID
	 */
	private Map<Integer, Integer> fxSoundIds;

	/**
	 * Retrieves or instantly plays the found sound effect.
	 * @param resId ignored; the found effect is always played
	 */
	public final void playEffect(int resId) {
		checkContext();

		// no point playing if no volume
		if (fxVolume > 0 && soundPool != null) {
			Integer soundId = fxSoundIds.get(R.raw.fx_found);

			if (soundId == null) {
				soundId = soundPool.load(context, R.raw.fx_found, 0);
				Log.w("Soundtrack", "Resource #0x"
					+ Integer.toHexString(R.raw.fx_found) + " name should start with \"fx_\"");

				fxSoundIds.put(R.raw.fx_found, soundId);
			}

			// The loop count is 0, so the effect plays once. A sound still loading makes play
			// return 0.
			int streamId = soundPool.play(soundId, fxVolume, fxVolume,
				0, Math.max(0, 1) - 1, 1f);

			if (!soundAllowed)
				soundPool.pause(streamId);

			// Stream ids accumulate and are cleared only in stopEffects.
			if (!activeStreams.contains(streamId))
				activeStreams.add(streamId);
		}
	}

	/**
	 * Stops all active effects
	 */
	private void stopEffects() {
		checkContext();

		if (soundPool != null) {
			for (int s: activeStreams)
				soundPool.stop(s);

			activeStreams.clear();
		}
	}

//
// util
//
	/** context */
	public Context context;

	/** audio manager */
	private AudioManager audioManager;

	/** volume preferences */
	public SharedPreferences preferences;

	/**
	 * Pauses audio, or stops effects and pauses music.
	 */
	public final void setPaused(boolean pause) {
		// Pausing keeps the effect streams for resumeSounds, while false stops them for good.
		// Music is paused either way.
		if (pause) {
			checkContext();

			if (soundPool != null) {
				for (int s: activeStreams)
					soundPool.pause(s);
			}
		}
		else
			stopEffects();

		if (musicPlayer != null)
			musicPlayer.pause();

		// Playback started from now on stays silent until resumeSounds.
		soundAllowed = false;
	}

	/**
	 * Resumes paused or starts playing sound clips
	 */
	public final void resumeSounds() {
		checkContext();

		// While another app plays music, nothing resumes and soundAllowed stays false.
		if (!audioManager.isMusicActive()) {
			soundAllowed = true;

			if (musicPlayer != null)
				musicPlayer.start();

			if (soundPool != null) {
				for (int s: activeStreams)
					soundPool.resume(s);
			}
		}
	}


	/** music volume thread */
	private Thread fadeThread = null;


//
// util
//
	/**
	 * Fades out music or fades in up to specified volume.
	 * @param volume New volume from 0 to 1.
	 * @param duration Milliseconds to fade the new volume in or out.
	 */
	public final void fadeMusic(float volume, long duration) {
		checkContext();
		checkDuration(duration);

	    volume = ViewUtils.clamp(volume, 0, 1);

	    if (fadeThread != null) {
	    	fadeThread.interrupt();
	    	fadeThread = null;
	    }

	    if (musicPlayer != null) {
		    // A player that was created but never started at full scale is released rather than
		    // faded.
		    if (volumeScale != 0f && !musicPlayer.isPlaying()) {
		    	// was not started
		    }
		    else if (duration > 10L) {
				// Only one fade runs at a time, because the previous thread was interrupted above.
				fadeThread = new VolumeFadeThread(this, duration, volume);
				fadeThread.start();
				return;
		    }
		    else if (volume > 0f) {
		    	setVolumeScale(volume);
		    	return;
		    }

			// Zero volume with no fade means stop: the player is released, and the callback is
			// told the music did not finish.
			musicPlayer.release();
			musicPlayer = null;
			musicResId = 0;
	    }

		notifyPauseCallback(false);
	}

	/**
	 * Releases all resources.
	 */
	public final void release() {
		// A second call sees a null context and does nothing.
		if (context != null) {
			stopEffects();

			// Must run before context is cleared, because fadeMusic calls checkContext.
			fadeMusic(0f, 0L);

			// releases pool
			if (soundPool != null) {
	            for (Integer soundId: fxSoundIds.values())
					soundPool.unload(soundId);

				soundPool.release();
				soundPool = null;
				fxSoundIds = null;
				activeStreams = null;
			}

			audioManager = null;

			context = null;
		}
	}


	/**
	 * Throws once release has run.
	 */
	public void checkContext() {
		if (context == null)
			throw new IllegalStateException();
	}

	private static void checkDuration(long duration) {
		if (duration < 0L)
			throw new IllegalArgumentException();
	}

	/**
	 * Fade multiplier from 0 to 1, applied on top of musicVolume. For example, 0.5 × 0.4 gives
	 * 0.2.
	 */
	float volumeScale = 1;

	public void setVolumeScale(float volumeScale) {
		this.volumeScale = volumeScale;
		applyVolume();
	}

	/**
	 * Sets current volume according to user prefs and mute.
	 */
	public void applyVolume() {
		float volume = musicVolume * volumeScale;
		// Throws NullPointerException when no player exists. The fade thread catches that.
		musicPlayer.setVolume(volume, volume);
	}

	public void notifyPauseCallback(boolean finish) {
		if (pauseCallback != null) {
			// Cleared before the call, so each callback fires at most once, even if it registers a
			// new one.
			PlaybackCallback cb = pauseCallback;
			pauseCallback = null;
			cb.onPausedChanged(finish);
		}
	}

}
