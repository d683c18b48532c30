/*
 * Builds the blood sugar row from code or XML and connects it to its layout. The constructors call
 * init_, which installs this instance's own notifier, registers the view as a listener, gets the
 * goal utility and then puts back whatever notifier was active before. onFinishInflate inflates
 * the layout once and then notifies the listener, and onViewChanged looks up the five child views.
 * Until that has happened the parent's view fields are null, so build() calls onFinishInflate
 * right away for views created in code.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BloodSugarView_ extends BloodSugarView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice when build() and the framework both call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_() {
        // Swapping the notifier makes the registration below go to this instance's notifier, and
        // the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mManageGoalUtility = ManageGoalUtility_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public BloodSugarView_(Context context) {
        super(context);
        init_();
    }

    public BloodSugarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static BloodSugarView build(Context context) {
        BloodSugarView_ instance = new BloodSugarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static BloodSugarView build(Context context, AttributeSet attrs) {
        BloodSugarView_ instance = new BloodSugarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bloodsugar, this);
            // Calls onViewChanged on this instance, which fills in the fields the parent's methods
            // use.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayoutTwo = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_two));
        mBloodSugarViewRight = ((BloodSugarItemView) hasViews.internalFindViewById(R.id.bloodsugar_value_right));
        mBloodSugarViewLeft = ((BloodSugarItemView) hasViews.internalFindViewById(R.id.bloodsugar_value_left));
        mLayoutOne = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_one));
        mBloodSugarViewSingle = ((BloodSugarItemView) hasViews.internalFindViewById(R.id.bloodsugar_value_single));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type fails only where the result is assigned in
        // onViewChanged.
        return (T) findViewById(id);
    }
}
