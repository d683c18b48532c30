/*
 * Adds the AndroidAnnotations wiring to BloodSugarRandom. It inflates view_bloodsugar_random into
 * this LinearLayout once, binds the four view fields, and hooks the ll_rcd row to onClick. Unlike
 * the tip view's init_, this one calls no injected initializer, so only the listener registration
 * happens during construction. View binding happens later, when onFinishInflate fires the
 * per-instance notifier.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BloodSugarRandom_
    extends BloodSugarRandom
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the explicit onFinishInflate call in build and any later framework call from inflating
     * the layout twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public BloodSugarRandom_(Context context) {
        super(context);
        init_();
    }

    public BloodSugarRandom_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Inflates immediately, so setData can be called on the returned view.
     */
    public static BloodSugarRandom build(Context context, AttributeSet attrs) {
        BloodSugarRandom_ instance = new BloodSugarRandom_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bloodsugar_random, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in the instance's notifier only long enough to register this listener, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BloodSugarRandom build(Context context) {
        BloodSugarRandom_ instance = new BloodSugarRandom_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayoutRandomBg = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_random_bg));
        ll_rcd = ((EffectColorLinearLayout) hasViews.internalFindViewById(R.id.ll_rcd));
        mBloodSugarValue = ((TextView) hasViews.internalFindViewById(R.id.text_bloodsugar_value));
        mTextActionTime = ((TextView) hasViews.internalFindViewById(R.id.text_action_time));
        // If ll_rcd is missing from the layout, no click listener is set and the row cannot be
        // tapped.
        if (ll_rcd!= null) {
            ll_rcd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BloodSugarRandom_.this.onClick(view);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // An unchecked cast; a view of the wrong type throws at the caller's cast in
        // onViewChanged.
        return (T) findViewById(id);
    }
}
