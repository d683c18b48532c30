/*
 * Subclass of MallRecommendView that inflates view_mall_recommend into itself and finds the pager,
 * the page indicator and the item container before calling initView. The constructors register the
 * view with a private OnViewChangedNotifier. The first onFinishInflate inflates the layout and
 * fires that notifier, which runs onViewChanged. The build methods call onFinishInflate
 * themselves, so a section made in code is ready for fetchRecommendData once it is returned.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.widget.viewpager.CirclePageIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallRecommendView_
        extends MallRecommendView
        implements HasViews, OnViewChangedListener {

    /**
     * Stops a second onFinishInflate from inflating and binding again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallRecommendView_(Context context) {
        super(context);
        init_();
    }

    public MallRecommendView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MallRecommendView build(Context context) {
        MallRecommendView_ instance = new MallRecommendView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mall_recommend, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call uses the current notifier. Swapping in this view's notifier and
        // then restoring the previous one keeps other setups untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static MallRecommendView build(Context context, AttributeSet attrs) {
        MallRecommendView_ instance = new MallRecommendView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.mViewPager));
        // initView sets the colors on mPageIndicator, so this field has to be assigned before
        // initView runs.
        mPageIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.mPageIndicator));
        mLayoutContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.mLayoutContainer));
        initView();
    }

}
