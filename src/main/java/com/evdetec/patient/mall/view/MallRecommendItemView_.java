/*
 * Subclass of MallRecommendItemView that inflates view_mall_recommend_item into itself and finds
 * the image, title and price views before calling initView. The constructors register the view
 * with its own OnViewChangedNotifier, and the first onFinishInflate inflates the layout and fires
 * it, which runs onViewChanged. The build methods call onFinishInflate before returning, which is
 * why MallRecommendView can call setData right after build.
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

public final class MallRecommendItemView_
        extends MallRecommendItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes sure the layout is inflated and bound only on the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallRecommendItemView_(Context context) {
        super(context);
        init_();
    }

    public MallRecommendItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MallRecommendItemView build(Context context) {
        MallRecommendItemView_ instance = new MallRecommendItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mall_recommend_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the current static notifier. Swapping this view's notifier in and
        // then restoring the previous one keeps the registration local to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static MallRecommendItemView build(Context context, AttributeSet attrs) {
        MallRecommendItemView_ instance = new MallRecommendItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before initView, and setData needs them to be non-null.
        mImageGoodsIcon = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageGoodsIcon));
        mTextGoodsTitle = ((TextView) hasViews.internalFindViewById(R.id.mTextGoodsTitle));
        mTextGoodsSalePrice = ((TextView) hasViews.internalFindViewById(R.id.mTextGoodsSalePrice));
        initView();
    }

}
