package com.alnedex.common.widget.fancy;

import android.content.Context;
import android.util.AttributeSet;

import com.alnedex.common.widget.effect.button.EffectColorButton;

/**
 * A big text button, e.g. the blood sugar value a user taps to type it in; its background darkens
 * while pressed like every {@link EffectColorButton}.
 */
public class FancyButton extends EffectColorButton {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FancyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
