package com.alnedex.common.widget.effect.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A text button whose background changes colour while pressed (see {@link EffectColorHelper}).
 * Without android:gravity its text is centred.
 */
public class EffectColorButton extends BaseTextView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private EffectColorHelper mHelper;

    public EffectColorButton(Context context) {
        this(context, null);
    }

    public EffectColorButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EffectColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
        setClickable(true);
        mHelper = new EffectColorHelper(this, Color.TRANSPARENT, 4);
        mHelper.apply();
    }

    /** colors: {normal, pressed}. */
    public void setBgColor(int[] colors) {
        mHelper.setColors(colors);
        mHelper.apply();
    }

    /** True: only a border in the normal colour, filled with the pressed colour while pressed. */
    public void isJustBorder(boolean justBorder) {
        mHelper.setJustBorder(justBorder);
        mHelper.apply();
    }

    /** False: the button keeps its look while pressed. */
    public void setPressedStatus(boolean pressedStatus) {
        mHelper.setPressedStatus(pressedStatus);
        mHelper.apply();
    }

    /** colors: {text colour while pressed, text colour otherwise}. */
    public void setCustomTextColor(int[] colors) {
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{colors[0], colors.length > 1 ? colors[1] : colors[0]}));
    }
}
