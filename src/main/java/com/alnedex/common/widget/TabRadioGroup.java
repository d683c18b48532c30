/*
 * Keeps at most one RadioButton checked among those found under this group. Each button found is
 * given the shared mChildListener, which replaces any listener it had. mCheckedId remembers the
 * checked button's id. mProtectFromCheckedChange makes the listener ignore changes the group makes
 * itself. Buttons are found only when a direct child is added, by walking that child's subtree at
 * that moment.
 */
package com.alnedex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A row of tabs made of RadioButtons, which may sit directly in the group or inside layouts of
 * it: checking one unchecks the others, and the {@link OnCheckedChangeListener} is told the id of
 * the one checked.
 */
public class TabRadioGroup extends LinearLayout {

    /**
     * Told which radio button has become the checked one.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabRadioGroup group, int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    /**
     * True while the group unchecks a button itself, so the listener does not react to that
     * change.
     */
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking never reports, so the listener hears about a button only when it is
            // checked.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            mProtectFromCheckedChange = true;
            // Unchecks the previous button by id; rechecking the same button leaves the others
            // alone.
            if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
                View previous = findViewById(mCheckedId);
                if (previous instanceof RadioButton) {
                    ((RadioButton) previous).setChecked(false);
                }
            }
            mProtectFromCheckedChange = false;
            // Set after the previous button is unchecked, so findViewById above still looked up
            // the old id.
            mCheckedId = buttonView.getId();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(TabRadioGroup.this, mCheckedId);
            }
        }
    };

    public TabRadioGroup(Context context) {
        super(context);
    }

    public TabRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        watch(child);
    }

    /** Takes in the radio buttons at and under view. */
    private void watch(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // A generated id lets mCheckedId and findViewById refer to a button that had none.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildListener);
            // A button that comes in already checked takes over from an earlier checked one, but
            // the listener is not told.
            if (button.isChecked()) {
                if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                    View previous = findViewById(mCheckedId);
                    if (previous instanceof RadioButton) {
                        mProtectFromCheckedChange = true;
                        ((RadioButton) previous).setChecked(false);
                        mProtectFromCheckedChange = false;
                    }
                }
                mCheckedId = button.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }
}
