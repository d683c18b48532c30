/*
 * Subclass of RcdNavRightView that follows the AndroidAnnotations view-group pattern, though it
 * binds no fields. init_ swaps in its own notifier and restores the previous one without
 * registering a listener, so the one-time notification in onFinishInflate binds nothing. The
 * buttons and their listeners come from the parent's Context constructor. build creates an
 * instance and calls onFinishInflate at once for views made in code.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RcdNavRightView_ extends RcdNavRightView implements HasViews
{

    /**
     * Limits the notification to the first onFinishInflate call, whether build or the framework
     * makes it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RcdNavRightView_(Context context) {
        super(context);
        init_();
    }

    public RcdNavRightView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RcdNavRightView build(Context context) {
        RcdNavRightView_ instance = new RcdNavRightView_(context);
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
     * The parent constructor used on this path does not call init, so an instance built this way
     * has no buttons.
     */
    public static RcdNavRightView build(Context context, AttributeSet attrs) {
        RcdNavRightView_ instance = new RcdNavRightView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
