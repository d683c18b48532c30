/*
 * Extends BloodSugarRemarkView to build it in a fixed order. Construction runs init_, which
 * registers this view as a view-change listener and calls inject to inflate the layout. The first
 * onFinishInflate then notifies the listener. onViewChanged binds mEditRemark, mLayoutMeasurePoint
 * and mActionBar by id before it runs afterViews. The build methods do the same for views made in
 * code by calling onFinishInflate themselves.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.alnedex.common.widget.ActionBar;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BloodSugarRemarkView_ extends BloodSugarRemarkView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes sure the view binding and afterViews run at most once per instance, even if
     * onFinishInflate runs more than once.
     */
    private boolean                 alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BloodSugarRemarkView_(Context context) {
        super(context);
        init_();
    }

    public BloodSugarRemarkView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static BloodSugarRemarkView build(Context context) {
        BloodSugarRemarkView_ instance = new BloodSugarRemarkView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static BloodSugarRemarkView build(Context context, AttributeSet attrs) {
        BloodSugarRemarkView_ instance = new BloodSugarRemarkView_(context, attrs);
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
        // inject runs while this view's notifier is installed. The previous notifier is restored
        // afterwards, so any enclosing construction keeps its own.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(
                this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These lookups must come before afterViews, which uses mActionBar straight away and later
        // uses the other two in show.
        mEditRemark = (EditText) hasViews.internalFindViewById(R.id.mEditRemark);
        mLayoutMeasurePoint = hasViews.internalFindViewById(R.id.mLayoutMeasurePoint);
        mActionBar = (ActionBar) hasViews.internalFindViewById(R.id.mActionBar);
        afterViews();
    }
}
