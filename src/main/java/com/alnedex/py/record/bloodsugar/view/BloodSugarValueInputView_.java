/*
 * Subclass that performs the AndroidAnnotations wiring for the blood sugar keypad. Each
 * constructor runs init_(), which injects the ManageGoalUtility instance and inflates the layout
 * while this view's notifier is current. The first onFinishInflate() then calls onViewChanged(),
 * which binds the root click to mRootView() and runs afterViews(). build() creates an instance in
 * code and triggers that step directly.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BloodSugarValueInputView_
    extends BloodSugarValueInputView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the root click is bound and afterViews() runs only once, even if
     * onFinishInflate is invoked again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BloodSugarValueInputView_(Context context) {
        super(context);
        init_();
    }

    public BloodSugarValueInputView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static BloodSugarValueInputView build(Context context) {
        BloodSugarValueInputView_ instance = new BloodSugarValueInputView_(context);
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
        // Swaps in this instance's notifier so the registration below attaches to it, then
        // restores the previous one so other views' registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before inject() so the bean is ready when afterViews() reads it.
        mManageGoalUtility = ManageGoalUtility_.getInstance_(getContext());
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static BloodSugarValueInputView build(Context context, AttributeSet attrs) {
        BloodSugarValueInputView_ instance = new BloodSugarValueInputView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view;
        view = hasViews.internalFindViewById(R.id.mRootView);
        // Null when the layout has no view with that id, in which case the click binding is
        // skipped.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    BloodSugarValueInputView_.this.mRootView(view);
                }

            });
        }
        afterViews();
    }

}
