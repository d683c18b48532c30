/*
 * Holds a RulerHorizontalScrollView and its RulerView, inflated from widget_ruler_weight, and
 * forwards range, rate, listener and smooth-scroll calls to them. As in the vertical layout,
 * smooth waits 200 ms in the background, then moves the scroll view on the UI thread.
 */
package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.widget.ruler.RulerHorizontalScrollView;
import com.alnedex.py.widget.ruler.RulerView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class RulerWeightLayout extends RelativeLayout{

    @ViewById
    RulerHorizontalScrollView mHsvRuler;

    @ViewById
    RulerView mRuler;

    @AfterInject
    void inject(){
        // Inflation happens here so that both @ViewById fields can be bound afterwards.
        CommonUtility.UIUtility.inflate(R.layout.widget_ruler_weight, this);
    }
    public RulerWeightLayout(Context context) {
        super(context);
    }

    public RulerWeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child fields are bound only after inflation, so these forwards need a built view.
     */
    public void setMaxNum(int newNum){
        mRuler.setMaxNum(newNum);
    }

    public void setMinNum (int minNum){
        mRuler.setMinNum(minNum);
    }

    public void setValueRate(int valueRate){
        mRuler.setValueRate(valueRate);
    }

    /**
     * Background wait of 200 ms, then executeSmooth on the UI thread.
     */
    @Background(delay = 200)
    public void smooth(float value){
        executeSmooth(value);
    }

    @UiThread
    void executeSmooth(float value){
        // The offset is computed from RulerView's minValue and mValueRate fields, read directly at
        // call time.
        mHsvRuler.smooth((value - mRuler.minValue) / mRuler.mValueRate / mRuler.mValueRate);
    }


    public void setOnRulerInitFinishedListener(RulerHorizontalScrollView.OnRulerInitFinishedListener onRulerInitFinishedListener) {
        mHsvRuler.setOnRulerInitFinishedListener(onRulerInitFinishedListener);
    }

    public void setOnSmoothValueListener(RulerView.OnSmoothValueListener smoothValueListener){
        mRuler.setOnSmoothValueListener(smoothValueListener);
    }
}
