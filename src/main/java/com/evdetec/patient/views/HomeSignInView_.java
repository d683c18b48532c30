/*
 * Subclass of HomeSignInView that follows the AndroidAnnotations view-group pattern, though it has
 * no layout of its own and no bound fields. init_ swaps in its own notifier and restores the
 * previous one without registering a listener. As a result, the one-time notification in
 * onFinishInflate binds nothing, and the content comes from the parent's score constructor. build
 * creates an instance and calls onFinishInflate at once for views made in code.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeSignInView_ extends HomeSignInView implements HasViews {

    /**
     * Limits the notification to the first onFinishInflate call, whether build or the framework
     * makes it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomeSignInView_(Context context, int score) {
        super(context, score);
        init_();
    }

    public HomeSignInView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static HomeSignInView build(Context context, int score) {
        HomeSignInView_ instance = new HomeSignInView_(context, score);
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
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * The parent constructor used on this path does not inflate a layout, so an instance built
     * this way has no children.
     */
    public static HomeSignInView build(Context context, AttributeSet attrs) {
        HomeSignInView_ instance = new HomeSignInView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
