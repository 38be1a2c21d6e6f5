// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not on Maven Central): an empty request.
package com.google.android.gms.ads;

public final class AdRequest {
}
