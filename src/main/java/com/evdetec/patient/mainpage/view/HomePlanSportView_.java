/*
 * Subclass of HomePlanSportView that moves work onto the right threads. operateData is queued on a
 * background executor, and setData and hideData post their bodies to the UI thread; each then
 * calls the parent's version. Because the parent constructor calls operateData, the first load
 * also goes through this override. The build factories construct an instance and run
 * onFinishInflate at once.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.pd.db.entity.Rmd;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomePlanSportView_ extends HomePlanSportView implements HasViews {

    /**
     * Lets the view-changed notification fire only on the first onFinishInflate call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomePlanSportView_(Context context) {
        super(context);
        init_();
    }

    public HomePlanSportView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static HomePlanSportView build(Context context) {
        HomePlanSportView_ instance = new HomePlanSportView_(context);
        // Runs the one-time notification straight away, because a view built in code gets no
        // inflation callback from a layout.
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
        // Makes this instance's notifier current and then restores whatever notifier was current
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static HomePlanSportView build(Context context, AttributeSet attrs) {
        HomePlanSportView_ instance = new HomePlanSportView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void setData(final Rmd rmd) {
        // Posted with an empty id and zero delay, so the parent body runs on the UI thread, where
        // view updates are allowed.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HomePlanSportView_.super.setData(rmd);
            }
        }, 0L);
    }

    @Override
    public void hideData() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HomePlanSportView_.super.hideData();
            }
        }, 0L);
    }

    @Override
    public void operateData() {
        // Queued with an empty id, zero delay and an empty serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HomePlanSportView_.super.operateData();
                } catch (Throwable e) {
                    // Any throwable from the load goes to the default uncaught handler with the
                    // executing thread, so it is not swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
