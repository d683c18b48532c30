/*
 * Inflates the category layout into DonutsCategoryView and fills its @ViewById fields. Each
 * constructor calls init_, which registers the instance as a listener on its own notifier. The
 * first onFinishInflate, called by build or by the framework, inflates the layout and fires that
 * notifier. onViewChanged then looks up every view field and registers with EventBus. Only after
 * that can setKnowledgeType safely render. Views created in code should come from build so the
 * inflation step happens.
 */
package com.evdetec.patient.donuts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DonutsCategoryView_ extends DonutsCategoryView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation happen once even when onFinishInflate runs twice, e.g. once from build and
     * again from the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Each instance has its own notifier, so only this view's listener hears its view-changed
     * event.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DonutsCategoryView_(Context context) {
        super(context);
        init_();
    }

    public DonutsCategoryView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created in code is never inflated from XML, so the framework would not call
     * onFinishInflate; calling it here inflates the layout, without which every view field stays
     * null.
     */
    public static DonutsCategoryView build(Context context) {
        DonutsCategoryView_ instance = new DonutsCategoryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_donuts_add_knowledge, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static registration attaches to it, then
        // restores the previous notifier so any other view being built keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "UncheckedCast"
    })
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of the wrong type fails with ClassCastException where the
        // result is assigned.
        return ((T) findViewById(id));
    }

    public static DonutsCategoryView build(Context context, AttributeSet attrs) {
        DonutsCategoryView_ instance = new DonutsCategoryView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs when the layout has been inflated, looking up each field by id; before this, initData
     * would find null fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayoutChild1 = hasViews.internalFindViewById(R.id.rl_child_01);
        mLayoutChild2 = hasViews.internalFindViewById(R.id.ll_child_02);
        mLayoutChild3 = hasViews.internalFindViewById(R.id.rl_child_03);
        mCategoryTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_category_title));
        mPicBigImageView = ((ImageLoaderView) hasViews.internalFindViewById(R.id.iv_pic_big));
        mNewsTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        mTextTime = ((TextView) hasViews.internalFindViewById(R.id.tv_time));
        mTextCount = ((TextView) hasViews.internalFindViewById(R.id.tv_count));
        mPicSmallImageView = ((ImageLoaderView) hasViews.internalFindViewById(R.id.iv_pic_small));
        mNewsTitle2 = ((TextView) hasViews.internalFindViewById(R.id.tv_title2));
        mTextTime2 = ((TextView) hasViews.internalFindViewById(R.id.tv_time2));
        mTextCount2 = ((TextView) hasViews.internalFindViewById(R.id.tv_count2));
        mViewLeftColor = hasViews.internalFindViewById(R.id.view_color);
        mLayoutMoreColor = ((EffectColorLinearLayout) hasViews.internalFindViewById(R.id.effectLayout_donuts_more_color));
        // EventBus registration happens here and again on attach; the guard in initEventBus keeps
        // that to a single registration.
        initEventBus();
    }

}
