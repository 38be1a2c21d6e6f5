package unnamed;

/**
 * Notified when music playback stops.
 */
public interface PlaybackCallback {
	/**
	 * Called when music is stopped.
	 * @param running <code>true</code> when the music completed
	 */
	void onPausedChanged(boolean running);
	
}
