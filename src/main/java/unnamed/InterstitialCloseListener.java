package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Reloads the interstitial with the container's request after it is closed, then notifies the
 * container's listener.
 */
public final class InterstitialCloseListener extends AdListener {
    /**
     * The container to load an ad request for after an interstitial has been closed.
     * This object contains the interstitial.
     */
    private AdFrameLayout container;

    public InterstitialCloseListener(AdFrameLayout container)
    {
        this.container = container;
    }

    @Override
    public final void onAdClosed()
    {
        // The listener is notified only when an interstitial exists. The superclass method is
        // called in every case.
        if (container.interstitial != null)
        {
            // Reload the ad when it has been dismissed.
            try
            {
                ((InterstitialAd) container.interstitial).loadAd(container.adRequest);
            }
            catch (RuntimeException ignored)
            {
                // ignored
            }
            // Notify the listener:
            if (container.listener != null)
            {
                // The listener runs even if the reload threw a RuntimeException.
                container.listener.onAdClosed();
            }
        }
        super.onAdClosed();
    }
}
