// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not on Maven Central): loadAd makes it loaded; show() shows nothing and reports it closed.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd( final Context context ) {
	}

	public void setAdUnitId( final String adUnitId ) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener( final AdListener listener ) {
		this.listener = listener;
	}

	public void loadAd( final AdRequest request ) {
		// Loaded at once, while the library loads asynchronously.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Shows nothing; the ad counts as shown and closed at once. */
	public void show() {
		loaded = false;
		if( null != listener ) {
			listener.onAdClosed();
		}
	}
}
