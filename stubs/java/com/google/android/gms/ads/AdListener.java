// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not on Maven Central): the close callback only.
package com.google.android.gms.ads;

public abstract class AdListener {
	/**
	 * The library's AdListener has more callbacks, such as onAdLoaded.
	 */
	public void onAdClosed() {
	}
}
