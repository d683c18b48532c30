/*
 * Adds injected utilities and child-view binding to NewBloodSugarLevelTipView. Both constructors
 * run init_, which sets mUserUtility and mAlarmUtility and calls inject while this view's own
 * notifier is active, so the view registers itself as a listener. The first onFinishInflate fires
 * that notifier, and onViewChanged then looks up the six child views by id and calls afterViews.
 * The build factories call onFinishInflate themselves, so views created in code get the same
 * binding.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.record.utility.WAlarmUtility_;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewBloodSugarLevelTipView_
    extends NewBloodSugarLevelTipView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the notifier fire at most once, even when onFinishInflate is reached both from build
     * and from the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewBloodSugarLevelTipView_(Context context) {
        super(context);
        init_();
    }

    public NewBloodSugarLevelTipView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static NewBloodSugarLevelTipView build(Context context) {
        NewBloodSugarLevelTipView_ instance = new NewBloodSugarLevelTipView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, not only the first.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mUserUtility = UserUtility_.getInstance_(getContext());
        mAlarmUtility = WAlarmUtility_.getInstance_(getContext());
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast means a view of the wrong type fails with ClassCastException at the
        // caller's cast, not here.
        return ((T) findViewById(id));
    }

    /**
     * The mixin variant of {@link #build(Context)}.
     */
    public static NewBloodSugarLevelTipView build(Context context, AttributeSet attrs) {
        NewBloodSugarLevelTipView_ instance = new NewBloodSugarLevelTipView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mBloodSugarAdd = ((ImageView) hasViews.internalFindViewById(R.id.mBloodSugarAdd));
        mBloodSugarDescribe = ((TextView) hasViews.internalFindViewById(R.id.mBloodSugarDescribe));
        mBtnTop = ((EffectColorButton) hasViews.internalFindViewById(R.id.mBtnTop));
        mBtnMiddle = ((EffectColorButton) hasViews.internalFindViewById(R.id.mBtnMiddle));
        mBtnBottom = ((EffectColorButton) hasViews.internalFindViewById(R.id.mBtnBottom));
        mTextTip = ((TextView) hasViews.internalFindViewById(R.id.mTextTip));
        // Runs only after all six fields are assigned, so afterViews can use any of them.
        afterViews();
    }

}
