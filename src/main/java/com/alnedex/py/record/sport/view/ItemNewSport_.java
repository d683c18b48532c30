/*
 * Adds view binding to ItemNewSport through the AndroidAnnotations notifier. Each constructor runs
 * init_, which calls inject to inflate the layout while this instance's notifier is current.
 * onFinishInflate then fires the notifier once, and onViewChanged finds the four views by id and
 * calls afterViews. The build factories call onFinishInflate themselves, because a view created in
 * code does not get that call from inflation.
 */
package com.alnedex.py.record.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItemNewSport_ extends ItemNewSport
        implements HasViews, OnViewChangedListener {

    /**
     * Makes sure the views are bound and afterViews runs only once, even if onFinishInflate is
     * called again.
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
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is put back after inject, so this view's registration stays tied
        // to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static ItemNewSport build(Context context) {
        ItemNewSport_ instance = new ItemNewSport_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mIvSportAvatar = (ImageView) hasViews.internalFindViewById(R.id.mIvSportAvatar);
        mTvSportTimeCount = (TextView) hasViews.internalFindViewById(R.id.mTvSportTimeCount);
        mSportType = (TextView) hasViews.internalFindViewById(R.id.mSportType);
        mSportCalorie = (TextView) hasViews.internalFindViewById(R.id.mSportCalorie);
        afterViews();
    }

}
