package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Adds a "TEST AD" label to an <code>AdFrameLayout</code>. */
public final class TestAdLabelTask implements Runnable {
    /**
     * The container to add the label to. Also supplies the activity. */
    private AdFrameLayout container;

    public TestAdLabelTask(AdFrameLayout container)
    {
        this.container = container;
    }

    @Override
    public final void run()
    {
        // The label needs container.activity to be set, which is not the case for a layout created
        // in edit mode.
        TextView adLabelView = new TextView(container.activity);
        adLabelView.setGravity(Gravity.CENTER);
        // Both colors have the alpha value 0x10, so the label and its text are almost transparent.
        adLabelView.setBackgroundColor(0x10FF0000);
        adLabelView.setTextColor(0x1000FF00);
        // The text size follows the container's pixel height minus 42. This must run after layout,
        // because a height below 42 gives a size of zero or less.
        adLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, container.getHeight() - 42);
        adLabelView.setText("TEST AD");
        container.addView(adLabelView);
    }
}
