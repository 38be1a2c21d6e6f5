// Stand-in for Google Mobile Ads' NativeExpressAdView (play-services-ads is not on Maven Central): an empty view that keeps its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeExpressAdView extends FrameLayout {
	public AdSize adSize;

	public NativeExpressAdView( final Context context ) {
		super( context );
	}

	public void setAdSize( final AdSize size ) {
		adSize = size;
	}

	/** Loads nothing: no ad is ever shown. */
	public void loadAd( final AdRequest request ) {
	}
}
