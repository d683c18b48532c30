/*
 * Performs the layout and binding work declared by the annotations on EveryoneAskHeaderView. Each
 * constructor registers this instance as a listener on its own notifier. onFinishInflate then
 * inflates view_everyone_ask_header once, and the notifier calls onViewChanged, which finds the
 * two child views, routes the search area's clicks to onClick and starts initData. build creates
 * an instance and runs onFinishInflate directly, for views created in code.
 */
package com.evdetec.patient.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.common.widget.FlowLayout;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EveryoneAskHeaderView_ extends EveryoneAskHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation and binding so a second onFinishInflate call, such as one after build,
     * neither adds the layout again nor repeats the request.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EveryoneAskHeaderView_(Context context) {
        super(context);
        init_();
    }

    public EveryoneAskHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static EveryoneAskHeaderView build(Context context) {
        EveryoneAskHeaderView_ instance = new EveryoneAskHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_everyone_ask_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, whether or not inflation happened.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in just long enough to register, then restores the
        // previous one, so the listener is attached to this view's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched target type fails with ClassCastException where
        // the caller assigns the result.
        return ((T) findViewById(id));
    }

    public static EveryoneAskHeaderView build(Context context, AttributeSet attrs) {
        EveryoneAskHeaderView_ instance = new EveryoneAskHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If an id is missing from the layout the field stays null. Only the search area is
        // null-checked before use.
        mContainerFlowLayout = ((FlowLayout) hasViews.internalFindViewById(R.id.mContainerFlowLayout));
        mEffectLayoutSearch = ((EffectColorLinearLayout) hasViews.internalFindViewById(R.id.mEffectLayoutSearch));
        if (mEffectLayoutSearch!= null) {
            mEffectLayoutSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EveryoneAskHeaderView_.this.onClick(view);
                }

            });
        }
        // Called last so both fields are bound before the keyword request starts.
        initData();
    }

}
