/*
 * Subclass of DonutsIconBanner that inflates the cell layout and binds its four child views. The
 * constructor registers this object with its own notifier. The first onFinishInflate, whether
 * called by build or by the framework, inflates the layout and fires the notifier, which calls
 * onViewChanged to assign the fields. setData uses those fields, so it may only be called after
 * this binding has happened.
 */
package com.evdetec.patient.donuts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DonutsIconBanner_
        extends DonutsIconBanner
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is added and bound only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Owned by this instance, so firing it reaches only this cell's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DonutsIconBanner_(Context context) {
        super(context);
        init_();
    }

    public DonutsIconBanner_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creation from code: it calls onFinishInflate directly, so the returned cell is bound and
     * ready for setData.
     */
    public static DonutsIconBanner build(Context context) {
        DonutsIconBanner_ instance = new DonutsIconBanner_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_donuts_icon_banner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * This instance's notifier is made current so the registration lands on it, then the previous
     * one is restored so other views being built keep theirs.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DonutsIconBanner build(Context context, AttributeSet attrs) {
        DonutsIconBanner_ instance = new DonutsIconBanner_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only assigns the views; no further setup follows binding.
        mTextIconBanner = (TextView) hasViews.internalFindViewById(R.id.text_icon_banner);
        mViewFillerTop = hasViews.internalFindViewById(R.id.view_filler_top);
        mViewFillerBottom = hasViews.internalFindViewById(R.id.view_filler_bottom);
        mImageLoaderIconBanner = (ImageLoaderView) hasViews.internalFindViewById(R.id.imageLoader_icon_banner);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
