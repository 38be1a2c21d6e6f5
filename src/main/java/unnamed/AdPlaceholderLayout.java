package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that serves as a placeholder for ads.
 */
public final class AdPlaceholderLayout extends FrameLayout
{
    /** A listener for ad events. */
    public AdEventListener listener;

    public AdPlaceholderLayout(Context context)
    {
        // Attributes are never passed to FrameLayout, so this view is created in code and stores
        // only its listener.
        this(context, null);
    }


    private AdPlaceholderLayout(Context context, AttributeSet attrs)
    {
        super(context, null);
    }
}
