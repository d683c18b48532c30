/*
 * This subclass is the instance that actually gets built, and it adds thread switching and a
 * one-time setup hook to RecordHBA1CCardView. Each constructor registers the view with its own
 * OnViewChangedNotifier. The first onFinishInflate fires that notifier, which calls afterView.
 * getDataByDB runs the parent's read as a BackgroundExecutor task, and setData posts the parent's
 * display code to the UI thread. So one load goes from a background read to a UI update. build
 * creates an instance and calls onFinishInflate directly, for use outside layout inflation.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.pd.db.entity.Rcd;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordHBA1CCardView_
        extends RecordHBA1CCardView
        implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the view-changed notification, and with it afterView and its data load, fires
     * only on the first onFinishInflate call, even if inflation finishes twice.
     */
    private boolean alreadyInflated_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecordHBA1CCardView_(Context context) {
        super(context);
        init_();
    }

    public RecordHBA1CCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RecordHBA1CCardView build(Context context) {
        RecordHBA1CCardView_ instance = new RecordHBA1CCardView_(context);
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
        // Swaps this view's notifier in so that the static register call attaches this listener to
        // it. The previous notifier is then restored so that other views under construction keep
        // theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast. A wrong T fails with ClassCastException only where the caller
        // uses the result.
        return ((T) findViewById(id));
    }

    public static RecordHBA1CCardView build(Context context, AttributeSet attrs) {
        RecordHBA1CCardView_ instance = new RecordHBA1CCardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterView();
    }

    @Override
    public void setData(final List<Rcd> listRcd) {
        // A delay of 0 posts the parent's setData to the UI thread as soon as possible. listRcd is
        // final so the Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RecordHBA1CCardView_.super.setData(listRcd);
            }

        }
                , 0L);
    }

    @Override
    public void getDataByDB() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecordHBA1CCardView_.super.getDataByDB();
                } catch (Throwable e) {
                    // Any Throwable from the background read is handed to the default uncaught
                    // exception handler instead of vanishing inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
