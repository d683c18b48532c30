/*
 * Extends RecordSportCardView so that its @Background and @UiThread methods really switch threads
 * and afterView runs after inflation. Each constructor registers the instance with its own
 * OnViewChangedNotifier. The first onFinishInflate notifies it, and onViewChanged calls afterView,
 * which starts the load. getDataByDB then runs the parent's read as a background task, and setData
 * posts the parent's display to the UI thread. The build factories construct the view and call
 * onFinishInflate themselves.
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

public final class RecordSportCardView_
        extends RecordSportCardView
        implements HasViews, OnViewChangedListener
{

    /**
     * Lets only the first onFinishInflate send the notification, so afterView and the network-free
     * store load happen once per instance.
     */
    private boolean alreadyInflated_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecordSportCardView_(Context context) {
        super(context);
        init_();
    }

    public RecordSportCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RecordSportCardView build(Context context) {
        RecordSportCardView_ instance = new RecordSportCardView_(context);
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
        // The notifier swap is needed because registerOnViewChangedListener targets whichever
        // notifier is current. Restoring the previous one afterwards keeps the registration local
        // to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller must ask for the right view type or get a
        // ClassCastException.
        return ((T) findViewById(id));
    }

    public static RecordSportCardView build(Context context, AttributeSet attrs) {
        RecordSportCardView_ instance = new RecordSportCardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterView();
    }

    @Override
    public void setData(final List<Rcd> listRcd) {
        // Posts the parent's setData to the UI thread with a delay of 0, so the view is changed on
        // the main thread even when called from the background read.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RecordSportCardView_.super.setData(listRcd);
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
                    RecordSportCardView_.super.getDataByDB();
                } catch (Throwable e) {
                    // A failure in the read goes to the default uncaught exception handler on the
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
