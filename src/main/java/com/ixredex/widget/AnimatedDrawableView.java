/*
 * Image view that keeps a frame-animation drawable running only while shown. After each window
 * visibility change and each new image, the drawable is stopped, then started again if the
 * visibility checked is VISIBLE.
 */
package com.ixredex.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AnimatedDrawableView extends ImageView {

    public AnimatedDrawableView(final Context context) {
        super(context);
    }

    public AnimatedDrawableView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedDrawableView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility is checked here, while image changes check the view's own visibility.
        updateAnimation(getDrawable(), visibility);
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        updateAnimation(getDrawable(), getVisibility());
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        updateAnimation(drawable, getVisibility());
    }

    private static void updateAnimation(final Drawable drawable, final int visibility) {
        // Any other drawable, including null, is left alone.
        if (drawable instanceof AnimationDrawable) {
            final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.stop();
            if (visibility == View.VISIBLE) {
                animationDrawable.start();
            }
        }
    }

}
