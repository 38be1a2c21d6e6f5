package com.ixredex.app;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.AdFrameLayout;
import unnamed.InterstitialCloseListener;

/**
 * Loads one interstitial ad for an activity. controller and listenerHolder are the same
 * AdFrameLayout, so a closed ad reaches the listener that was set on it.
 */
public final class Advertisement {
	public enum AdSize {
		BANNER, RECTANGLE, LEADERBOARD, INTERSTITIAL, SMART_BANNER
	}

	public final AdFrameLayout controller;
	public final AdFrameLayout listenerHolder;

	public Advertisement( final Activity activity ) {
		controller = new AdFrameLayout( activity );
		listenerHolder = controller;
	}

	/** Only the interstitial is loaded; the game asks for no other size. */
	public final void loadAd( final String adUnitId, final AdSize size ) {
		// Any other size does nothing: no request is made and controller.interstitial keeps
		// whatever ad it held before.
		if( size == AdSize.INTERSTITIAL ) {
			final InterstitialAd ad = new InterstitialAd( controller.activity );
			ad.setAdUnitId( adUnitId );
			// Reloads the ad after it was closed and tells the listener.
			ad.setAdListener( new InterstitialCloseListener( controller ) );
			controller.adRequest = new AdRequest();
			// The ad and its request are stored on the controller before loading starts, so the
			// controller holds the ad even while it is still loading.
			controller.interstitial = ad;
			ad.loadAd( controller.adRequest );
		}
	}
}
