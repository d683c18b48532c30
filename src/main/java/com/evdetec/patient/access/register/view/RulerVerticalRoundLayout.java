/*
 * Holds a RulerScrollView and a RulerHeightView inflated from widget_ruler_vertical, and forwards
 * range, listener and smooth-scroll calls to them. smooth is deferred 200 ms on a background
 * thread, and the scroll itself runs on the UI thread.
 */
package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.widget.ruler.RulerHorizontalScrollView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class RulerVerticalRoundLayout extends RelativeLayout {

    @ViewById
    RulerScrollView mRulerScrollView;
    @ViewById
    RulerHeightView mRulerHeightView;

    @AfterInject
    void inject() {
        // Inflates into this layout before binding, so the @ViewById fields can be found.
        CommonUtility.UIUtility.inflate(R.layout.widget_ruler_vertical, this);
    }


    public RulerVerticalRoundLayout(Context context) {
        super(context);
    }

    public RulerVerticalRoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child fields are null until binding, so these forwards need a fully built view.
     */
    public void setMaxNum(int newNum) {
        mRulerHeightView.setMaxNum(newNum);
    }

    public void setMinNum(int minNum) {
        mRulerHeightView.setMinNum(minNum);
    }

    /**
     * The delay and thread switches are applied by the subclass that overrides this method.
     */
    @Background(delay = 200)
    public void smooth(float value) {
            executeSmooth(value);
    }

    @UiThread
    void executeSmooth(float value) {
        // The value is turned into pixels by the listener RulerHeightView attached during its
        // first measure.
        mRulerScrollView.smooth(value);
    }


    public void setOnRulerInitFinishedListener(RulerHorizontalScrollView.OnRulerInitFinishedListener onRulerInitFinishedListener) {
        mRulerScrollView.setOnRulerInitFinishedListener(onRulerInitFinishedListener);
    }

    public void setOnSmoothValueListener(RulerHeightView.OnSmoothValueListener smoothValueListener){
        mRulerHeightView.setOnSmoothValueListener(smoothValueListener);
    }
}
