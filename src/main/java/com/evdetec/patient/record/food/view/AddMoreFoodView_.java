/*
 * Subclass of AddMoreFoodView that inflates view_add_more_food into itself and wires the annotated
 * fields and clicks. The constructor registers the instance with its own OnViewChangedNotifier;
 * build then calls onFinishInflate, which inflates once and fires that notifier, so onViewChanged
 * looks up each field and attaches click listeners that forward to the inherited onClick. Fields
 * stay null until then, which is why callers go through build before initData.
 */
package com.evdetec.patient.record.food.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectImgButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("InflateParams")
public final class AddMoreFoodView_ extends AddMoreFoodView
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate is called again.
     */
    private boolean alreadyInflated_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AddMoreFoodView_(Context context)
    {
        super(context);
        alreadyInflated_ = false;
        init_();
    }

    public static AddMoreFoodView build(Context context)
    {
        AddMoreFoodView_ instance = new AddMoreFoodView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate()
    {
        if(!alreadyInflated_)
        {
            alreadyInflated_ = true;
            // Attaches the layout's children to this view itself, which is what lets findViewById
            // below find them.
            inflate(getContext(), R.layout.view_add_more_food, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_()
    {
        // Swaps in this instance's notifier so the static registration lands on it rather than on
        // whichever notifier was current, then puts the previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews)
    {
        mLayoutDataMore = (LinearLayout)hasViews.internalFindViewById(R.id.ll_data_more);
        mTextSugarValueMore = (TextView)hasViews.internalFindViewById(R.id.text_suger_value_more);
        mTextHeatValueMore = (TextView)hasViews.internalFindViewById(R.id.text_heat_value_more);
        mEffectBtnWhyJiacan = (EffectImgButton)hasViews.internalFindViewById(R.id.effectBtn_why_jiacan);
        mTextFoodNameMore = (TextView)hasViews.internalFindViewById(R.id.text_yinshi_name_more);
        mTextAddEat = (TextView)hasViews.internalFindViewById(R.id.text_add_eat);
        mTextMoreTime = (TextView)hasViews.internalFindViewById(R.id.text_time_more);
        mEffctBtnAddEatMore = (EffectImgButton)hasViews.internalFindViewById(R.id.effectbtn_add_more);
        mImageLoaderMore = (ImageLoaderView)hasViews.internalFindViewById(R.id.imageloader_food_more);
        // Each listener is set only if its view exists, so a layout lacking one of these ids
        // leaves that field null instead of failing here.
        if(mEffctBtnAddEatMore != null)
            mEffctBtnAddEatMore.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    AddMoreFoodView_.this.onClick(view);
                }
            });
        if(mLayoutDataMore != null)
            mLayoutDataMore.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    AddMoreFoodView_.this.onClick(view);
                }
            });
        if(mEffectBtnWhyJiacan != null)
            mEffectBtnWhyJiacan.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    AddMoreFoodView_.this.onClick(view);
                }
            });
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The unchecked cast means a view of the wrong class fails with ClassCastException at the
        // field assignment rather than here.
        return (T) findViewById(id);
    }
}
