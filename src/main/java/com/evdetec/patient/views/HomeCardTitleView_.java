/*
 * Inflates view_home_card_title into itself and binds the two view fields. Each constructor calls
 * init_, which registers this view on its own notifier. onFinishInflate then inflates once and
 * notifies, which runs onViewChanged to look up mImageArrow and mTextHomeTitle and call afterView.
 * The build factories call onFinishInflate themselves, because a view made in code gets no such
 * call from the framework.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeCardTitleView_ extends HomeCardTitleView implements HasViews, OnViewChangedListener {

    /**
     * Keeps onFinishInflate from inflating and binding more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomeCardTitleView_(Context context) {
        super(context);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_home_card_title, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the static registration attaches to it, then puts the
        // previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public HomeCardTitleView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static HomeCardTitleView build(Context context, AttributeSet attrs) {
        HomeCardTitleView_ instance = new HomeCardTitleView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mImageArrow = hasViews.internalFindViewById(R.id.mImageArrow);
        this.mTextHomeTitle = (TextView) hasViews.internalFindViewById(R.id.mTextHomeTitle);
        afterView();
    }

    public static HomeCardTitleView build(Context context) {
        HomeCardTitleView_ instance = new HomeCardTitleView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // An unchecked cast: a view of the wrong type fails with ClassCastException at the
        // caller's assignment.
        return (T) findViewById(id);
    }
}
