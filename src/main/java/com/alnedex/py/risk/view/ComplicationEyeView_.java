/*
 * Subclass of ComplicationEyeView that AndroidAnnotations wires up. Each constructor runs init_,
 * and the static build factories construct an instance and call onFinishInflate themselves, so the
 * one-time view-changed notification fires even when the view is made in code. No listener is
 * registered with this view's notifier, so that notification binds nothing.
 */
package com.alnedex.py.risk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComplicationEyeView_
    extends ComplicationEyeView
    implements HasViews
{

    /**
     * Set on the first onFinishInflate so that later calls skip the notification.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ComplicationEyeView_(Context context) {
        super(context);
        init_();
    }

    public ComplicationEyeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Creates the view in code and runs the inflate-finished step at once, because the framework
     * only calls it after XML inflation.
     */
    public static ComplicationEyeView build(Context context) {
        ComplicationEyeView_ instance = new ComplicationEyeView_(context);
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

    /**
     * Makes this instance's notifier the current one and immediately restores the previous one;
     * nothing is registered in between.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static ComplicationEyeView build(Context context, AttributeSet attrs) {
        ComplicationEyeView_ instance = new ComplicationEyeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
