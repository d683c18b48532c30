/*
 * Subclass that creates HomeADItemView instances through static build methods and runs a one-time
 * notifier step on the first onFinishInflate. Only the Banner overload produces a filled item,
 * because only that constructor path reaches afterInject. The other overloads return a view with
 * no content.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.pd.entity.Banner;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeADItemView_ extends HomeADItemView implements HasViews {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomeADItemView_(Context context) {
        super(context);
        init_();
    }

    public HomeADItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Installs this view's notifier and restores the previous one straight away. No listener is
     * registered in between, so the later notification reaches nothing from this class.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HomeADItemView build(Context context, AttributeSet attrs) {
        HomeADItemView_ instance_$ = new HomeADItemView_(context, attrs);
        instance_$.onFinishInflate();
        return instance_$;
    }

    public static HomeADItemView build(Context context, Banner banner) {
        // The Banner constructor inflates and sizes the view before init_ runs.
        HomeADItemView_ instance_$ = new HomeADItemView_(context, banner);
        instance_$.onFinishInflate();
        return instance_$;
    }

    public static HomeADItemView build(Context context) {
        HomeADItemView_ instance_$ = new HomeADItemView_(context);
        instance_$.onFinishInflate();
        return instance_$;
    }

    public HomeADItemView_(Context context, Banner banner) {
        super(context, banner);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the notification to one run, even when build and layout inflation both
        // call this method.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
