package com.evdetec.patient.personal.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pattern lock grid of the app's older lock screen: the py LockPatternView, whose Cell,
 * DisplayMode, OnPatternListener and pattern/string helpers it shares.
 */
public class LockPatternView extends com.alnedex.py.personal.view.LockPatternView {

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
