/*
 * Inflates the ruler layout and passes range and step settings on to its RulerView. smooth scrolls
 * the ruler to a value: it waits 200 ms on a background thread, then moves to the UI thread to
 * convert the value for the scroll view. The ViewById fields are null until the views are bound,
 * so the setters and smooth must wait until binding is done.
 */
package com.alnedex.py.widget.ruler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class RulerLayout extends RelativeLayout {

    public RulerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.widget_ruler, this);
    }

    public RulerLayout(Context context) {
        super(context);
    }

    @ViewById
    RulerView      mRuler;
    @ViewById
    RulerHorizontalScrollView mHsvRuler;

    public void setMaxNum(int maxNum) {
        mRuler.setMaxNum(maxNum);
    }

    public void setMinNum(int minNum) {
        mRuler.setMinNum(minNum);
    }

    /**
     * Takes an int, so only whole-number steps can be set here; fractional steps come from the
     * rule_value_rate attribute.
     */
    public void setValueRate(int valueRate) {
        mRuler.setValueRate(valueRate);
    }

    @Background(delay = 200)
    public void smooth(float distance) {
        executeSmooth(distance);
    }

    @UiThread
    void executeSmooth(float distance) {
        // Dividing by mValueRate twice is balanced by the listener, which multiplies by SCALE_GAP
        // and mValueRate once. Example: minValue 0, rate 0.1, distance 5 gives 500; with a 10 px
        // gap the listener gives 10*500*0.1 = 500 px, which is 50 ticks.
        mHsvRuler.smooth((distance - mRuler.minValue) / mRuler.mValueRate / mRuler.mValueRate);
    }

    public void setOnRulerInitFinishedListener(RulerHorizontalScrollView.OnRulerInitFinishedListener onRulerInitFinishedListener) {
        mHsvRuler.setOnRulerInitFinishedListener(onRulerInitFinishedListener);
    }

    public void setOnSmoothValueListener(RulerView.OnSmoothValueListener onSmoothValueListener) {
        mRuler.setOnSmoothValueListener(onSmoothValueListener);
    }
}
