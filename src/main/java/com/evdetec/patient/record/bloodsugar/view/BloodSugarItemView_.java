/*
 * Subclass through which the item view is created. It inflates view_bloodsugar_item into itself
 * once, fills the superclass's view fields and wires the add area's click to onClick. Each
 * constructor registers the instance as a listener on its own notifier. onFinishInflate then
 * inflates the layout and fires that notifier, which calls onViewChanged.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BloodSugarItemView_ extends BloodSugarItemView implements HasViews, OnViewChangedListener
{


    /**
     * Stops a repeated onFinishInflate call from adding the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BloodSugarItemView_(Context context) {
        super(context);
        init_();
    }

    public BloodSugarItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BloodSugarItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view built in code is not inflated from XML, so each build method calls onFinishInflate
     * itself to inflate and bind.
     */
    public static BloodSugarItemView build(Context context, AttributeSet attrs, int defStyle) {
        BloodSugarItemView_ instance = new BloodSugarItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bloodsugar_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this instance's notifier is
        // swapped in for the call and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BloodSugarItemView build(Context context, AttributeSet attrs) {
        BloodSugarItemView_ instance = new BloodSugarItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BloodSugarItemView build(Context context) {
        BloodSugarItemView_ instance = new BloodSugarItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImgBloodSugarBg = ((ImageView) hasViews.internalFindViewById(R.id.img_bloodsugar_bg));
        mTextTitle = ((TextView) hasViews.internalFindViewById(R.id.text_title));
        mBloodSugarValue = ((TextView) hasViews.internalFindViewById(R.id.text_bloodsugar_value));
        mImageTag = ((ImageView) hasViews.internalFindViewById(R.id.image_tag));
        mTextMangerGoal = ((TextView) hasViews.internalFindViewById(R.id.text_manger_goal));
        mLayoutBloodSugarAdd = ((EffectColorLinearLayout) hasViews.internalFindViewById(R.id.effectLayout_blood_sugar_add));
        // The null check lets binding complete even if the layout has no add area.
        if (mLayoutBloodSugarAdd != null) {
            mLayoutBloodSugarAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BloodSugarItemView_.this.onClick(view);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) findViewById(id);
    }
}
