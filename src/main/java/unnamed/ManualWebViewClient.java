package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the help page in the given two-letter language: once the page has loaded, its script
 * <code>showLanguage</code> shows the section of that language (the page falls back to English).
 */
public final class ManualWebViewClient extends WebViewClient
{
    private final String language;

    public ManualWebViewClient(String language)
    {
        this.language = language;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Runs after every finished load, reloads included, so the language section is chosen
        // again each time.
        view.loadUrl("javascript:showLanguage('" + language + "')");
    }
}
