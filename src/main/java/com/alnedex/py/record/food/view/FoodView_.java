/*
 * Wires FoodView. The constructor runs inject with this view's notifier installed, and the first
 * onFinishInflate binds the three child views and calls afterViews. build makes an instance and
 * triggers that binding at once, so the result is ready for setData.
 */
package com.alnedex.py.record.food.view;

import android.content.Context;
import android.widget.TextView;

import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FoodView_ extends FoodView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards binding so a repeated onFinishInflate neither rebinds views nor reruns afterViews.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FoodView_(Context context) {
        super(context);
        init_();
    }

    public static FoodView build(Context context) {
        FoodView_ instance = new FoodView_(context);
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
        // Installs this view's notifier while inject runs, so registration targets it, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImgFoodIcon = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImgFoodIcon));
        mTextFoodSubContent = ((TextView) hasViews.internalFindViewById(R.id.mTextFoodSubContent));
        mTextFoodName = ((TextView) hasViews.internalFindViewById(R.id.mTextFoodName));
        afterViews();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
