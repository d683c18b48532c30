/*
 * Subclass of DonutsHeaderView that supplies its request interceptor, inflates its layout, binds
 * its views and then runs initData. The constructor registers this object with its own notifier.
 * The first onFinishInflate, whether called by build or by the framework, inflates the layout and
 * fires that notifier, which calls onViewChanged. Views are therefore bound before initData uses
 * them, and the inflated flag stops a later onFinishInflate from inflating or binding again.
 */
package com.evdetec.patient.donuts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.widget.banner.AutoScrollViewPager;
import com.alnedex.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DonutsHeaderView_
        extends DonutsHeaderView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is added and bound only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Owned by this instance, so firing it reaches only this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DonutsHeaderView_(Context context) {
        super(context);
        init_();
    }

    public DonutsHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creation from code: it calls onFinishInflate directly, so the returned view is already
     * inflated, bound and initialized.
     */
    public static DonutsHeaderView build(Context context) {
        DonutsHeaderView_ instance = new DonutsHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_donuts, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current so the registration lands on it, then the
        // previous one is restored so other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Starts empty; onViewChanged adds the icon cells it finds.
        mDonutsIconBanners = new ArrayList<>();
        mRequestInterceptor = RequestInterceptor_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DonutsHeaderView build(Context context, AttributeSet attrs) {
        DonutsHeaderView_ instance = new DonutsHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Cleared first so a repeated notification doesn't add the same icon cells twice.
        mDonutsIconBanners.clear();
        mLayoutBanner = hasViews.internalFindViewById(R.id.layout_banner);
        mIVEmptyBanner = hasViews.internalFindViewById(R.id.iv_empty_banner);
        mPageIndicator = (UnderlinePageIndicator) hasViews.internalFindViewById(R.id.indicator);
        mLayoutIconBannerContainer = (ViewGroup) hasViews.internalFindViewById(R.id.ll_icon_banner_container);
        mViewPager = (AutoScrollViewPager) hasViews.internalFindViewById(R.id.pager);
        // Cells are added in id order one to six, so list position matches the slot getData fills;
        // a missing id is skipped, which shortens the list.
        DonutsIconBanner donutsIconBanner0 = (DonutsIconBanner) hasViews.internalFindViewById(R.id.donutsIcon1);
        if (donutsIconBanner0 != null) {
            mDonutsIconBanners.add(donutsIconBanner0);
        }
        DonutsIconBanner donutsIconBanner1 = (DonutsIconBanner) hasViews.internalFindViewById(R.id.donutsIcon2);
        if (donutsIconBanner1 != null) {
            mDonutsIconBanners.add(donutsIconBanner1);
        }
        DonutsIconBanner donutsIconBanner2 = (DonutsIconBanner) hasViews.internalFindViewById(R.id.donutsIcon3);
        if (donutsIconBanner2 != null) {
            mDonutsIconBanners.add(donutsIconBanner2);
        }
        DonutsIconBanner donutsIconBanner3 = (DonutsIconBanner) hasViews.internalFindViewById(R.id.donutsIcon4);
        if (donutsIconBanner3 != null) {
            mDonutsIconBanners.add(donutsIconBanner3);
        }
        DonutsIconBanner donutsIconBanner4 = (DonutsIconBanner) hasViews.internalFindViewById(R.id.donutsIcon5);
        if (donutsIconBanner4 != null) {
            mDonutsIconBanners.add(donutsIconBanner4);
        }
        DonutsIconBanner donutsIconBanner5 = (DonutsIconBanner) hasViews.internalFindViewById(R.id.donutsIcon6);
        if (donutsIconBanner5 != null) {
            mDonutsIconBanners.add(donutsIconBanner5);
        }
        // initData runs last, after every field it touches has been assigned.
        initData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
