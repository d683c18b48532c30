/*
 * Subclass that binds DrugChooseWheelView's views and runs its lifecycle hooks in order. The
 * constructor makes this view's notifier current, registers this view as a listener, and calls
 * inject(), which inflates the layout. build then calls onFinishInflate, which notifies once and
 * triggers onViewChanged. onViewChanged looks up the wheels and the edit box, then calls
 * afterViews. A view made only through a constructor keeps these fields null until onFinishInflate
 * runs.
 */
package com.alnedex.py.record.drug.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.alnedex.common.widget.wheel.WheelView;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DrugChooseWheelView_ extends DrugChooseWheelView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DrugChooseWheelView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DrugChooseWheelView_(Context context) {
        super(context);
        init_();
    }

    public static DrugChooseWheelView build(Context context) {
        DrugChooseWheelView_ instance = new DrugChooseWheelView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener must be registered while this notifier is current. The previous notifier is
        // put back afterwards so that other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static DrugChooseWheelView build(Context context, AttributeSet attrs) {
        DrugChooseWheelView_ instance = new DrugChooseWheelView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup uses the id that matches its field name. afterViews runs last because it
        // uses these fields.
        mEditDrugName = (EditText) hasViews.internalFindViewById(R.id.mEditDrugName);
        mWheelView1 = (WheelView) hasViews.internalFindViewById(R.id.mWheelView1);
        mWheelView2 = (WheelView) hasViews.internalFindViewById(R.id.mWheelView2);
        afterViews();
    }

}
