/*
 * Placeholder frame layout for a picker slot: as a picker item, getView always hands back this
 * same instance and ignores the context and recycled view it is given.
 */
package com.ixredex.game.mahjong.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.PickerItem;

public class ComingSoonView extends FrameLayout implements PickerItem {

    public ComingSoonView(final Context context) {
        super(context);
    }

    public ComingSoonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ComingSoonView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final View getView(final Context context, final View convertView) {
        return this;
    }
}
