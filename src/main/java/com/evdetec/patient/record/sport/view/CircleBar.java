package com.evdetec.patient.record.sport.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The step ring of the app's older exercise screen: the py CircleBar.
 */
public class CircleBar extends com.alnedex.py.record.sport.view.CircleBar {

    public CircleBar(Context context) {
        super(context);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
