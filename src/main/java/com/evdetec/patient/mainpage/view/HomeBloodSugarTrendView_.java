/*
 * Subclass whose static build creates a HomeBloodSugarTrendView and triggers its first
 * onFinishInflate. The superclass constructor has already inflated and filled the view through
 * initView. This class only adds a notifier, which init_ installs and restores and which is
 * notified once on the first onFinishInflate. No listener is registered on that notifier here.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.view.View;

import com.evdetec.patient.mainpage.bean.BloodSugarStandardRateData;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeBloodSugarTrendView_ extends HomeBloodSugarTrendView implements HasViews {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomeBloodSugarTrendView_(Context context, BloodSugarStandardRateData bloodSugarStandardRateData, int type, boolean single) {
        super(context, bloodSugarStandardRateData, type, single);
        init_();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HomeBloodSugarTrendView build(Context context, BloodSugarStandardRateData bloodSugarStandardRateData, int type,boolean single) {
        HomeBloodSugarTrendView_ instance = new HomeBloodSugarTrendView_(context, bloodSugarStandardRateData, type, single);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        // The flag keeps the notification to a single run when onFinishInflate is called more than
        // once.
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
