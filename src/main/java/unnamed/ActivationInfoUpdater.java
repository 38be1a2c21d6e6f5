/*
 * Runs on the UI thread after a fetch and sets the text of the activity's message view; both
 * branches of the check yield null, so the text is set to null either way.
 */
package unnamed;

import android.widget.TextView;

import com.ixredex.widget.ComputerBildActivate;

final class ActivationInfoUpdater implements Runnable {
    private ActivationInfoFetcher fetcher;

    ActivationInfoUpdater(ActivationInfoFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void run() {
        ((TextView)this.fetcher.activity.findViewById(ComputerBildActivate.getMessageViewId(this.fetcher.activity))).setText(ComputerBildActivate.getActivationConfig(this.fetcher.activity) == null ? null : null);
    }
}
