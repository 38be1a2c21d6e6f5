package unnamed;

/**
 * Told when an interstitial ad has been closed.
 */
public interface AdEventListener {
	/**
	 * Takes no arguments, so the listener is not told which ad closed.
	 */
	void onAdClosed();
}
