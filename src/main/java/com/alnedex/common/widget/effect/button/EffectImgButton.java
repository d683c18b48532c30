/*
 * Gives an image view a pressed look: while the view is pressed its drawable is tinted with
 * PRESSED_FILTER, and the tint is removed once it is not.
 */
package com.alnedex.common.widget.effect.button;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image button that darkens while pressed.
 */
public class EffectImgButton extends AppCompatImageView {

    private static final int PRESSED_FILTER = 0x33000000;

    public EffectImgButton(Context context) {
        this(context, null);
    }

    public EffectImgButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectImgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An image view is not clickable by default, and without this it would never enter the
        // pressed state unless a click listener were set, so the tint would not show.
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // SRC_ATOP draws the filter colour only over the drawable's non-transparent pixels, so
            // the transparent parts of the image stay untouched.
            setColorFilter(PRESSED_FILTER, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
