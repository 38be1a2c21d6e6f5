/*
 * Relative layout that acts as a click listener, switching its content between a collapsed and an
 * expanded form on each click. It starts collapsed, so the first click expands it. setClickable
 * only records whether clicks are handled and leaves the view's own clickable state unchanged.
 */
package com.ixredex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FoldingBar extends RelativeLayout implements View.OnClickListener {

    private boolean collapsed = true;
    private boolean clickEnabled = true;

    private static int bannerHeight = 0;
    private static int titleHeight = 0;

    /**
     * Construct the view from XML resources.
     */
    public FoldingBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setClickable(final boolean clickable) {
        clickEnabled = clickable;
    }

    @Override
    public void onClick(final View v) {
        if (!clickEnabled) {
            return;
        }

        // The clicked view, the bar's button, toggles the bar.
        if (v != null) {
            if (!collapsed) {
                // Collapsing drops every child view before the state flips.
                removeAllViews();
                final TextView title = null;
                if (bannerHeight > 0 && titleHeight > 0) {
                    final RelativeLayout.LayoutParams params = (LayoutParams) title.getLayoutParams();
                    params.topMargin = (int) (bannerHeight * 0.45f - titleHeight * 0.5f);
                }
                collapsed = !collapsed;
            } else {
                // Expanding replaces the first child with a vertical linear layout below the
                // clicked view; a 100-pixel view gives a 90-pixel top margin, and the 10 dp side
                // margins come to 20 pixels at density 2.
                final int topPadding = (int) (v.getHeight() * 0.9);
                removeViewAt(0);

                final LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) linearLayout.getLayoutParams();
                layoutParams.topMargin = topPadding;
                layoutParams.leftMargin = (int) (10f * getResources().getDisplayMetrics().density);
                layoutParams.rightMargin = (int) (10f * getResources().getDisplayMetrics().density);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Inserted at index 0, the slot left by the removed child.
                addView(linearLayout, 0);
                collapsed = !collapsed;
            }
        }
    }
}
