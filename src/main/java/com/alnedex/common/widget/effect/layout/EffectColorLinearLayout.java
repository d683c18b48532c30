package com.alnedex.common.widget.effect.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alnedex.common.widget.effect.button.EffectColorHelper;

/**
 * A LinearLayout whose background changes colour while pressed (see {@link EffectColorHelper}).
 */
public class EffectColorLinearLayout extends LinearLayout {

    private EffectColorHelper mHelper;

    public EffectColorLinearLayout(Context context) {
        this(context, null);
    }

    public EffectColorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectColorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper = new EffectColorHelper(this, Color.TRANSPARENT, 0);
        mHelper.apply();
    }

    /** colors: {normal, pressed}. */
    public void setBgColor(int[] colors) {
        mHelper.setColors(colors);
        mHelper.apply();
    }

    /** Redraws the background from the current colours (after setNormalColor). */
    public void setBgColor() {
        mHelper.apply();
    }

    public int getPressedColor() {
        return mHelper.getPressedColor();
    }

    /** Takes effect with the next {@link #setBgColor()}. */
    public void setNormalColor(int color) {
        mHelper.setNormalColor(color);
    }

    /** True: a border in the pressed colour around the normal fill. */
    public void setIsBorder(boolean border) {
        mHelper.setBorder(border);
        mHelper.apply();
    }

    /** A line in the pressed colour along the right edge; takes effect with the next {@link #setBgColor()}. */
    public void setBorderRight() {
        mHelper.setBorderRight(true);
    }

    /** A line in the pressed colour along the top edge; takes effect with the next {@link #setBgColor()}. */
    public void setBorderTop() {
        mHelper.setBorderTop(true);
    }
}
