/*
 * Gives a RelativeLayout a background that an EffectColorHelper builds from a normal and a pressed
 * colour; each setter hands its value to the helper and then calls apply, so the background is
 * redrawn at once.
 */
package com.alnedex.common.widget.effect.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alnedex.common.widget.effect.button.EffectColorHelper;

/**
 * A RelativeLayout whose background changes colour while pressed (see {@link EffectColorHelper}).
 */
public class EffectColorRelativeLayout extends RelativeLayout {

    private EffectColorHelper mHelper;

    public EffectColorRelativeLayout(Context context) {
        this(context, null);
    }

    public EffectColorRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectColorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // The public constructors all start with a transparent normal colour; only a subclass can
        // choose another through the protected constructor.
        this(context, attrs, defStyleAttr, Color.TRANSPARENT);
    }

    /** defaultNormalColor: the normal colour when the layout gives no colour background. */
    protected EffectColorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defaultNormalColor) {
        super(context, attrs, defStyleAttr);
        // apply runs here so the view has its background before any setter is called.
        mHelper = new EffectColorHelper(this, defaultNormalColor, 0);
        mHelper.apply();
    }

    /** colors: {normal, pressed}. */
    public void setBgColor(int[] colors) {
        mHelper.setColors(colors);
        mHelper.apply();
    }

    public void setIsJustBorder(boolean justBorder) {
        mHelper.setJustBorder(justBorder);
        mHelper.apply();
    }
}
