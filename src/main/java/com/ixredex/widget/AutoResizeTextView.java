package com.ixredex.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that auto adjusts text size to fit within the view. If the text
 * size equals the minimum text size and still does not fit, append with an
 * ellipsis.
 */
public class AutoResizeTextView extends TextView {

    // Text size that is set from code. This acts as a starting point for
    // resizing
    private float originalTextSize;

    // Minimum text size for this text view
    private float minTextSize = 8;

    // Flag for text and/or size changes to force a resize
    private boolean needsResize = false;

    // Text view line spacing multiplier
    private float spacingMultiplier = 1.0f;

    // Text view additional line spacing
    private float spacingAdd = 0.0f;

    // Add ellipsis to text that overflows at the smallest text size
    private boolean ellipsize = true;

    // Last reset text size
    private float lastTextSize = 0;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        originalTextSize = getTextSize();
    }

    /**
     * Any text change restores the original size, so a shortened text can grow back, and asks for
     * the layout in which the new text is refitted.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        needsResize = true;
        requestLayout();

        if (originalTextSize > 0) {
            // reset text size to given value
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            lastTextSize = originalTextSize;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        spacingMultiplier = mult;
        spacingAdd = add;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            final CharSequence text = getText();

            // Do not resize if the view does not have dimensions or there is no
            // text or if size has not been initialized
            if (text != null && text.length() != 0 && heightLimit > 0 && widthLimit > 0 && originalTextSize != 0) {
                // Get the text view's paint object
                final TextPaint textPaint = getPaint();
                // Overwritten immediately; the starting size comes from the original and last
                // sizes.
                float size = textPaint.getTextSize();

                // Start from the smaller of the original and the last text size
                if (lastTextSize > 0) {
                    size = Math.min(originalTextSize, lastTextSize);
                } else {
                    size = originalTextSize;
                }

                int textHeight;
                do {
                    // Measure using a static layout
                    textHeight = measureHeight(text, textPaint, widthLimit, size);

                    // If too tall, decrease size and remeasure
                    if (size > minTextSize && textHeight > heightLimit) {
                        // Shrinks in 2 px steps down to the minimum, e.g. 15, 13, ... 9, 8 with
                        // minimum 8.
                        size = Math.max(size - 2, minTextSize);
                    } else {
                        break;
                    }
                } while (true);

                // If the text still does not fit at the minimum size, ellipsize it
                if (ellipsize && size == minTextSize && textHeight > heightLimit) {
                    // Measure using a static layout
                    final StaticLayout layout = new StaticLayout(text, textPaint, widthLimit, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier,
                            spacingAdd, false);

                    // Check that we have a least one line of rendered text
                    if (layout.getLineCount() > 0) {
                        // Since the line at the specific vertical position would be cut off,
                        // we must trim up to the previous line and add an ellipsis
                        int lastLine = layout.getLineForVertical(heightLimit) - 1;

                        // Not even one line fits the height, so the text is cleared.
                        if (lastLine < 0) {
                            setText("");
                        } else {
                            int start = layout.getLineStart(lastLine);
                            int end = layout.getLineEnd(lastLine);
                            float lineWidth = layout.getLineWidth(lastLine);
                            float ellipseWidth = textPaint.measureText("...");

                            // Trim characters off until we have enough room to draw
                            // the ellipsis
                            while (widthLimit < lineWidth + ellipseWidth) {
                                // Drops one character per iteration from the end of the last
                                // visible line until that line plus "..." fits the width.
                                lineWidth = textPaint.measureText(text.subSequence(start, --end + 1).toString());
                            }

                            // setText triggers onTextChanged, which resets the size and flags
                            // another resize.
                            setText(text.subSequence(0, end) + "...");
                        }
                    }
                }

                // Apply the new size; measuring left the paint at it, so the paint goes back to the
                // original first, for TextView to see the change and rebuild its layout
                textPaint.setTextSize(originalTextSize);
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                // Reset force resize flag
                needsResize = false;
            }
        }

        // Let super handle the rest
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Measures height of text to be drawn by a static layout in a vertical space, if it has a set width
     *
     * @param text        text to be measured
     * @param paint       paint to be used to draw
     * @param width       allotted width
     * @param textSize the text size
     * @return size of the static layout to be drawn
     */
    private int measureHeight(final CharSequence text, final TextPaint paint, final int width, final float textSize) {
        // Update the text paint object
        paint.setTextSize(textSize);
        // Measure using a static layout
        final StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier,
                spacingAdd, true);
        // Height in pixels at the given size; note this leaves the paint set to textSize.
        return layout.getHeight();
    }

}
