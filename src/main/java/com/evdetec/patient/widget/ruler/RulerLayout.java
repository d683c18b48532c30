/*
 * Wraps a RulerView inside a RulerHorizontalScrollView inflated from widget_ruler. It forwards
 * range, rate and listener settings to them and turns a target value into a scroll.
 * AndroidAnnotations injects the view fields after inflation, so they are null inside the
 * constructors.
 */
package com.evdetec.patient.widget.ruler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evdetec.patient.R;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.widget_ruler)
public class RulerLayout extends RelativeLayout {

    @ViewById(R.id.hsv_rule)
    RulerHorizontalScrollView mHsvRule;
    @ViewById(R.id.rule)
    RulerView mRule;

    public RulerLayout(Context context) {
        super(context);
    }

    public RulerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxNum(int maxNum) {
        mRule.setMaxNum(maxNum);
    }

    public void setMinNum(int minNum) {
        mRule.setMinNum(minNum);
    }

    public void setValueRate(int rate) {
        mRule.setValueRate(rate);
    }

    /**
     * Waits 200 ms on a background thread, then hands off to executeSmooth on the UI thread.
     */
    @Background(delay = 200)
    public void smooth(float value) {
        executeSmooth(value);
    }

    @UiThread
    void executeSmooth(float value) {
        // With min 50, rate 0.1 and target 60, (60 - 50) / 0.1 / 0.1 = 1000. RulerView multiplies
        // this by SCALE_GAP and the rate, so a 10px gap gives 10 * 1000 * 0.1 = 1000px of scroll.
        mHsvRule.smooth((value - mRule.minValue) / mRule.mValueRate / mRule.mValueRate);
    }

    public void setOnRulerInitFinishedListener(RulerHorizontalScrollView.OnRulerInitFinishedListener onRulerInitFinishedListener) {
        mHsvRule.setOnRulerInitFinishedListener(onRulerInitFinishedListener);
    }

    public void setOnSmoothValueListener(RulerView.OnSmoothValueListener onSmoothValueListener) {
        mRule.setOnSmoothValueListener(onSmoothValueListener);
    }

}
