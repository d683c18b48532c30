/*
 * Subclass that inflates R.layout.view_home_ad into HomeADView, binds its two child views and
 * starts the banner fetch. init_ registers this object as a listener on its own notifier. The
 * first onFinishInflate then inflates the layout and notifies. onViewChanged looks up
 * mLinearContainer and mHomeCardTitleView and then calls afterView.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeADView_ extends HomeADView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomeADView_(Context context) {
        super(context);
        init_();
    }

    public HomeADView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Registration has to happen while this notifier is current; restoring the previous notifier
     * afterwards leaves other views' notifiers untouched.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HomeADView build(Context context, AttributeSet attrs) {
        HomeADView_ instance = new HomeADView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static HomeADView build(Context context) {
        HomeADView_ instance = new HomeADView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        // Inflation, binding and the banner request each run only once per instance, even if
        // onFinishInflate is called again.
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_home_ad, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before afterView, because the request callback writes into
        // mLinearContainer.
        this.mLinearContainer = (LinearLayout) hasViews.internalFindViewById(R.id.mLinearContainer);
        this.mHomeCardTitleView = (HomeCardTitleView) hasViews.internalFindViewById(R.id.mHomeCardTitleView);
        afterView();
    }
}
