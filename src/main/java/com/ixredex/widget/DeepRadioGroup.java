/*
 * Radio group that keeps one checked button among radio buttons that may sit below its direct
 * children. syncCheckedState walks the views ViewUtils.findViews returns for this group and adopts
 * any checked button other than the tracked one. It then unchecks the previous button and calls
 * the listener kept here. It runs after inflation and whenever a child's drawable state changes.
 */
package com.ixredex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import unnamed.ViewUtils;

/**
 * {@link RadioGroup} that also finds its {@link RadioButton}s in subviews. Note that all
 * {@link RadioButton}s share the same group.
 */
public class DeepRadioGroup extends RadioGroup {

    /**
     * getCheckedRadioButtonId reports this button's id, or NO_ID while no checked button has been
     * seen.
     */
    private RadioButton checkedButton = null;
    private OnCheckedChangeListener checkedListener = null;

    public DeepRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeepRadioGroup(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        syncCheckedState();
    }

    @Override
    public void childDrawableStateChanged(View child) {
        super.childDrawableStateChanged(child);
        syncCheckedState();
    }

    @Override
    public int getCheckedRadioButtonId() {
        return checkedButton == null ? View.NO_ID : checkedButton.getId();
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept here and not passed to the base group, so only syncCheckedState calls it.
        checkedListener = listener;
    }

    private void syncCheckedState() {
        for (View view : ViewUtils.findViews(this)) {
            if (view instanceof RadioButton) {
                RadioButton button = (RadioButton) view;
                if (button.isChecked() && checkedButton != button) {
                    RadioButton oldButton = checkedButton;
                    checkedButton = button;
                    if (oldButton != null) {
                        oldButton.setChecked(false);
                    }
                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged(this, button.getId());
                    }
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup decendent = (ViewGroup) view;
                // A nested group that adds its children's states passes a deep button's state
                // change up to childDrawableStateChanged here, which triggers the sync.
                if (!decendent.addStatesFromChildren()) {
                    decendent.setAddStatesFromChildren(true);
                }
            }
        }
    }

}
