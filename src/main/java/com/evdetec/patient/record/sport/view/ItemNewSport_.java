/*
 * Concrete ItemNewSport that inflates and binds itself. Each constructor registers the view with
 * its own OnViewChangedNotifier. onFinishInflate inflates item_new_sport into the view once and
 * then calls onViewChanged, which stores the child views in the parent's fields and wires the
 * row's click to ItemNewSport.onClick. The build methods call onFinishInflate directly because a
 * view created in code is not inflated from XML.
 */
package com.evdetec.patient.record.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItemNewSport_ extends ItemNewSport implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice if both build and the framework call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ItemNewSport_(Context context) {
        super(context);
        init_();
    }

    public ItemNewSport_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ItemNewSport build(Context context, AttributeSet attrs) {
        ItemNewSport_ instance = new ItemNewSport_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_new_sport, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier for a moment so the static registration attaches the
        // listener to it, then restores whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ItemNewSport build(Context context) {
        ItemNewSport_ instance = new ItemNewSport_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mSportType = (TextView) hasViews.internalFindViewById(R.id.tv_new_sport_type);
        mSportCalorie = (TextView) hasViews.internalFindViewById(R.id.tv_new_sport_calorie);
        mTvSportTimeCount = ((TextView) hasViews.internalFindViewById(R.id.tv_new_sport_time_count));
        mIvSportAvatar = ((ImageView) hasViews.internalFindViewById(R.id.iv_new_sport_avatar));
        View view_lyt_item_new_sport = hasViews.internalFindViewById(R.id.lyt_item_new_sport);
        // Null when the layout has no such id, and the row then gets no click handler.
        if (view_lyt_item_new_sport != null) {
            view_lyt_item_new_sport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemNewSport_.this.onClick(view);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast, so a wrong view type surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) findViewById(id);
    }
}
