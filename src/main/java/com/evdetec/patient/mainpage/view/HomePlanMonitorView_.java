/*
 * Subclass of HomePlanMonitorView that adds the build factories and a one-time onFinishInflate.
 * The base init does the inflating and view lookup, and init_ registers no listener, so the
 * notifier fired on first inflation calls nothing.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomePlanMonitorView_
        extends HomePlanMonitorView
        implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomePlanMonitorView_(Context context) {
        super(context);
        init_();
    }

    public HomePlanMonitorView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * The one-argument constructor runs the base init, so the returned view is already inflated
     * and has started its plan fetch.
     */
    public static HomePlanMonitorView build(Context context) {
        HomePlanMonitorView_ instance = new HomePlanMonitorView_(context);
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
     * The two-argument constructor skips the base init, so this instance has no layout and no
     * fetch unless init is called.
     */
    public static HomePlanMonitorView build(Context context, AttributeSet attrs) {
        HomePlanMonitorView_ instance = new HomePlanMonitorView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
