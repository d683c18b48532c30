/*
 * Subclass that provides static build methods for HomeCardTitleView and runs a one-time notifier
 * step in onFinishInflate. The superclass constructor does the layout work, and only for the
 * AttributeSet overload. init_ installs and restores this class's notifier without registering any
 * listener.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeCardTitleView_ extends HomeCardTitleView implements HasViews {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomeCardTitleView_(Context context) {
        super(context);
        init_();
    }

    public HomeCardTitleView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HomeCardTitleView build(Context context, AttributeSet attrs) {
        HomeCardTitleView_ instance_$ = new HomeCardTitleView_(context, attrs);
        instance_$.onFinishInflate();
        return instance_$;
    }

    public static HomeCardTitleView build(Context context) {
        HomeCardTitleView_ instance_$ = new HomeCardTitleView_(context);
        instance_$.onFinishInflate();
        return instance_$;
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the notification to the first onFinishInflate, whether that call comes
        // from build or from layout inflation.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns the child found by id, cast to the view type the caller asks for.
        return (T) findViewById(id);
    }
}
