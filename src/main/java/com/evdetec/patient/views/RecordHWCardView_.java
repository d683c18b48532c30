/*
 * Extends RecordHWCardView so that its annotated methods run on the right threads and afterView
 * runs once the views exist. The constructors register this view as a listener on a private
 * OnViewChangedNotifier. The first onFinishInflate call fires that notifier, and onViewChanged
 * then calls afterView. getDataByDB wraps the parent's read in a BackgroundExecutor task, and
 * setData wraps the parent's display in a UI thread Runnable. The build methods construct an
 * instance and finish inflation themselves, for callers that do not inflate from XML.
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

public final class RecordHWCardView_
        extends RecordHWCardView
        implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate call, so later calls skip the notification and afterView
     * does not run twice.
     */
    private boolean alreadyInflated_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecordHWCardView_(Context context) {
        super(context);
        init_();
    }

    public RecordHWCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RecordHWCardView build(Context context) {
        RecordHWCardView_ instance = new RecordHWCardView_(context);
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
        // replaceNotifier returns the notifier that was current before. Putting it back after
        // registration keeps this swap from leaking to other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a mismatched view type fails only when the caller uses
        // it.
        return ((T) findViewById(id));
    }

    public static RecordHWCardView build(Context context, AttributeSet attrs) {
        RecordHWCardView_ instance = new RecordHWCardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterView();
    }

    @Override
    public void setData(final List<Rcd> listRcd) {
        // Runs the parent's setData on the UI thread with no delay. The background read calls this
        // method from a worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RecordHWCardView_.super.setData(listRcd);
            }

        }
                , 0L);
    }

    @Override
    public void getDataByDB() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                // Wraps the parent's read so that any Throwable goes to the default uncaught
                // exception handler rather than being lost on the worker thread.
                try {
                    RecordHWCardView_.super.getDataByDB();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
