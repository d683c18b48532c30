/*
 * Keeps a clear button on the field's right: the focus listener and the text watcher both call
 * updateCleanButton, which puts the button in the right compound drawable slot only while the
 * field is focused and not empty. onTouchEvent checks that slot to decide whether a lifted finger
 * hit the button.
 */
package com.alnedex.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnedex.common.R;
import com.alnedex.common.widget.effect.button.BaseEditText;

/**
 * An input field with a clear button at its right end, shown while the field has focus and
 * holds text; a tap on it empties the field.
 */
public class CleanableEditText extends BaseEditText {

    /**
     * onTouchEvent compares this exact instance with the right slot to tell whether the button is
     * showing.
     */
    private Drawable mCleanDrawable;

    public CleanableEditText(Context context) {
        this(context, null);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCleanDrawable = ContextCompat.getDrawable(context, R.drawable.common_edit_clean);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here: a 40px
        // text size gives a 44px square.
        int size = (int) (getTextSize() * 1.1f);
        mCleanDrawable.setBounds(0, 0, size, size);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateCleanButton();
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCleanButton();
            }
        });
        // An unfocused field starts without the button.
        updateCleanButton();
    }

    private void updateCleanButton() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        // Only the right slot changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], show ? mCleanDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mCleanDrawable) {
            // Example: width 600, right padding 20 and a 44px button give cleanLeft 536, so a lift
            // at x 536 or more clears the field.
            int cleanLeft = getWidth() - getPaddingRight() - mCleanDrawable.getBounds().width();
            if (event.getX() >= cleanLeft) {
                // The emptied text runs afterTextChanged, which hides the button again.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
