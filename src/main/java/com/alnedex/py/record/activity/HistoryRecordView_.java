/*
 * Subclass that binds HistoryRecordView's views and runs its setup hooks in order. Each
 * constructor calls init_, which installs this view's notifier, registers this view for view
 * changes, runs inject to inflate the layout, and then restores the previous notifier. The first
 * onFinishInflate then fires onViewChanged, which finds mActionBar and calls afterViews.
 */
package com.alnedex.py.record.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.common.widget.ActionBar;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistoryRecordView_
    extends HistoryRecordView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the view-changed notification, and with it afterViews, run only once even if
     * onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HistoryRecordView_(Context context) {
        super(context);
        init_();
    }

    public HistoryRecordView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate directly because a view built in code is not inflated from XML, so
     * binding would not happen otherwise.
     */
    public static HistoryRecordView build(Context context) {
        HistoryRecordView_ instance = new HistoryRecordView_(context);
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
        // Swapping in this view's notifier ties the registration below to it alone; the previous
        // notifier is put back once inject has inflated the layout.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static HistoryRecordView build(Context context, AttributeSet attrs) {
        HistoryRecordView_ instance = new HistoryRecordView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }


    @Override
    public void onViewChanged(HasViews hasViews) {
        // The inflated layout must contain the mActionBar id, since afterViews uses the bar
        // straight away.
        mActionBar = (com.alnedex.common.widget.ActionBar) hasViews.internalFindViewById(R.id.mActionBar);
        afterViews();
    }

}
