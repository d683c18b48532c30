/*
 * Subclass providing the AndroidAnnotations setup for MoreRecordView. Each constructor runs
 * init_(), which registers this view on its own notifier and inflates the layout through inject().
 * The first onFinishInflate() triggers onViewChanged(), which only calls afterViews() because no
 * fields or clicks are bound here. The build() factories create an instance in code and invoke
 * onFinishInflate() themselves.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoreRecordView_
    extends MoreRecordView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the notification run once, so the click listeners are not set again if onFinishInflate
     * is called a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MoreRecordView_(Context context) {
        super(context);
        init_();
    }

    public MoreRecordView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MoreRecordView build(Context context) {
        MoreRecordView_ instance = new MoreRecordView_(context);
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
        // The previous notifier is restored after inject(), so registrations made by other views
        // are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static MoreRecordView build(Context context, AttributeSet attrs) {
        MoreRecordView_ instance = new MoreRecordView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All click wiring happens in afterViews(), which needs the layout inflated by inject()
        // during construction.
        afterViews();
    }

}
