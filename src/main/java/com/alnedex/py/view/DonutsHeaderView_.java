/*
 * Generated subclass that completes DonutsHeaderView. init_ injects the RequestInterceptor, calls
 * inject to inflate the layout, and registers this view with its own notifier. The first
 * onFinishInflate then triggers onViewChanged, which binds the three layout fields and calls
 * afterViews to collect the six icon slots. The build factories call onFinishInflate directly, so
 * views created in code are fully bound before use.
 */
package com.alnedex.py.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DonutsHeaderView_
    extends DonutsHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the binding pass runs only once per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DonutsHeaderView_(Context context) {
        super(context);
        init_();
    }

    public DonutsHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DonutsHeaderView build(Context context) {
        DonutsHeaderView_ instance = new DonutsHeaderView_(context);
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
        // The previous static notifier is restored after registration, so this view's listener is
        // not added to any other view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRequestInterceptor = RequestInterceptor_.getInstance_(getContext());
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static DonutsHeaderView build(Context context, AttributeSet attrs) {
        DonutsHeaderView_ instance = new DonutsHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mIVEmptyBanner = hasViews.internalFindViewById(R.id.mIVEmptyBanner);
        mLayoutBanner = hasViews.internalFindViewById(R.id.mLayoutBanner);
        mLayoutIconBannerContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.mLayoutIconBannerContainer));
        // Called after the fields are assigned; it fills mDonutsIconBanners, which setData relies
        // on.
        afterViews();
    }

}
