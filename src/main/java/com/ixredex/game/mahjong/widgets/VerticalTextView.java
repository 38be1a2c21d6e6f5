package com.ixredex.game.mahjong.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView drawn rotated by 90 degrees; bottom gravity rotates counter-clockwise, anything else
 * clockwise.
 */
public class VerticalTextView extends TextView {

    private boolean rotateClockwise;

    /**
     * Construct the view from XML resources.
     */
    public VerticalTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        normalizeGravity();
    }

    private void normalizeGravity() {
        final int gravity = getGravity();
        // Bottom gravity is rewritten to top because the rotated layout is drawn from its top
        // edge.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // Off-center vertical gravity, so turn on the top bit and turn off
            // the bottom bit
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotateClockwise = false;
        } else {
            rotateClockwise = true;
        }
    }

    /**
     * Construct the view from XML resources with a default style.
     */
    public VerticalTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        normalizeGravity();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width and height specs are swapped so the text is measured as if horizontal, then the
        // result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (rotateClockwise) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Padding is applied after rotation because the layout is drawn directly, bypassing
        // TextView's own drawing.
        canvas.translate(this.getCompoundPaddingLeft(), this.getExtendedPaddingTop());

        // TextView.onDraw, skipped here, is what sets the paint to the text colour.
        getPaint().setColor(getCurrentTextColor());
        getLayout().draw(canvas);
    }
}
