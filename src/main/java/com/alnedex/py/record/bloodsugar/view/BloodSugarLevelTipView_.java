/*
 * Subclass that wires the parent's annotations at runtime. Each constructor runs `init_`, which
 * installs its own notifier, registers this view as a listener, sets `mUserUtility` and calls
 * `inject()` to inflate the layout. It then puts the previous notifier back. When inflation
 * finishes, `onFinishInflate` fires the notifier once, and `onViewChanged` binds the four view
 * fields and then calls `afterViews`. The `build` factories call `onFinishInflate` themselves for
 * views created in code.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BloodSugarLevelTipView_
    extends BloodSugarLevelTipView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure binding and listener setup run only once, even if `onFinishInflate` is called by
     * both `build` and the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BloodSugarLevelTipView_(Context context) {
        super(context);
        init_();
    }

    public BloodSugarLevelTipView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static BloodSugarLevelTipView build(Context context) {
        BloodSugarLevelTipView_ instance = new BloodSugarLevelTipView_(context);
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
        // Listeners that register during `inject()` go to this view's own notifier. Putting the
        // previous notifier back afterwards keeps other views' registrations apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mUserUtility = UserUtility_.getInstance_(getContext());
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BloodSugarLevelTipView build(Context context, AttributeSet attrs) {
        BloodSugarLevelTipView_ instance = new BloodSugarLevelTipView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in the inflated layout. The cast in `internalFindViewById` is
        // unchecked, so a wrong view type fails here.
        mBloodSugarAdd = ((ImageView) hasViews.internalFindViewById(R.id.mBloodSugarAdd));
        mBtnBottom = ((EffectColorButton) hasViews.internalFindViewById(R.id.mBtnBottom));
        mBtnTop = ((EffectColorButton) hasViews.internalFindViewById(R.id.mBtnTop));
        mBloodSugarDescribe = ((TextView) hasViews.internalFindViewById(R.id.mBloodSugarDescribe));
        afterViews();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
