/*
 * Subclass of MallCartRecommendView that inflates its layout and binds its fields itself. Each
 * constructor registers the instance as a view-change listener on its own notifier. build then
 * calls onFinishInflate, which inflates the card layout once and fires the notifier, and
 * onViewChanged looks up the four views and runs afterViews. Cards must be created through build,
 * or inflated from XML, so that onFinishInflate runs before initData is called.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallCartRecommendView_ extends MallCartRecommendView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallCartRecommendView_(Context context) {
        super(context);
        init_();
    }

    public MallCartRecommendView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calling onFinishInflate here is what inflates and binds the views for instances created in
     * code; without it the fields stay null.
     */
    public static MallCartRecommendView build(Context context) {
        MallCartRecommendView_ instance = new MallCartRecommendView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second call from inflating the layout and binding the fields again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mall_main_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is swapped for this instance's own one just long enough to register
        // the listener, then the previous one is restored, so the registration does not reach
        // other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static MallCartRecommendView build(Context context, AttributeSet attrs) {
        MallCartRecommendView_ instance = new MallCartRecommendView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation, so all four lookups find their views; afterViews then sizes the
        // image.
        mImageLoaderView = (ImageLoaderView) hasViews.internalFindViewById(R.id.image_goods_icon);
        mTextGoodsTitle = (TextView) hasViews.internalFindViewById(R.id.text_goods_title);
        mTextGoodsSalePrice = (TextView) hasViews.internalFindViewById(R.id.text_goods_sale_price);
        mTextContentBuy = (TextView) hasViews.internalFindViewById(R.id.text_count_buy);
        afterViews();
    }

}
