package com.weltenia.charts.animation;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;

/**
 * Interface for custom easing functions RE: animation
 */
@SuppressLint("NewApi")
public interface EasingFunction extends TimeInterpolator {

    /**
     * Input is the elapsed fraction from 0 to 1; returns the eased fraction.
     */
    public float getInterpolation(float input);
}
