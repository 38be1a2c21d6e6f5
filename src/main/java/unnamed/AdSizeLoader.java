package unnamed;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Sizes a <code>NativeExpressAdView</code> to the size of its container (in dp) and loads an ad into it.
 */
public final class AdSizeLoader implements Runnable {
    /**
     * The container to get the size and the ad request from. */
    private AdFrameLayout container;

    /**
     * The ad view to size and load when {@link #run()} is called. */
    private NativeExpressAdView adView;

    public AdSizeLoader(AdFrameLayout container, NativeExpressAdView adView)
    {
        this.container = container;
        this.adView = adView;
    }

    @Override
    public final void run()
    {
        // Convert the container's pixel size to dp for the ad size.
        float scale = container.getResources().getDisplayMetrics().density;
        // Pixels are divided by density, so a 720x100px container at density 2.0 becomes 360x50dp.
        // This must run after layout, or the size is 0x0.
        AdSize size = new AdSize(Math.round(container.getWidth()/scale), Math.round(container.getHeight()/scale));

        adView.setAdSize(size);
        adView.loadAd(container.adRequest);
    }
}
