// Stand-in for Google Mobile Ads' AdSize (play-services-ads is not on Maven Central): a width and height in dp.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize( 320, 50 );
	public static final AdSize MEDIUM_RECTANGLE = new AdSize( 300, 250 );
	public static final AdSize LEADERBOARD = new AdSize( 728, 90 );
	public static final AdSize FULL_BANNER = new AdSize( 468, 60 );
	public static final AdSize SMART_BANNER = new AdSize( -1, -2 );

	public final int width;
	public final int height;

	public AdSize( final int width, final int height ) {
		this.width = width;
		this.height = height;
	}
}
