/*
 * Subclass of HomePlanMealView that redirects its annotated methods to executors. operateData runs
 * the base lookup on BackgroundExecutor, and showData and hideData post the base implementations
 * to UiThreadExecutor. The view tree is therefore only changed on the UI thread, even though the
 * lookup runs elsewhere. The build factories and onFinishInflate only do one-time bookkeeping; the
 * layout comes from the base init.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomePlanMealView_
        extends HomePlanMealView
        implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomePlanMealView_(Context context) {
        super(context);
        init_();
    }

    public HomePlanMealView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static HomePlanMealView build(Context context) {
        HomePlanMealView_ instance = new HomePlanMealView_(context);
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
     * Nothing is registered while the own notifier is current, so notifyViewChanged in
     * onFinishInflate reaches no listener.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static HomePlanMealView build(Context context, AttributeSet attrs) {
        HomePlanMealView_ instance = new HomePlanMealView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs the base showData on the UI thread with an empty task id and no delay, and the
     * totalHeat parameter is final so the Runnable can capture it.
     */
    @Override
    public void showData(final String totalHeat) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomePlanMealView_.super.showData(totalHeat);
            }

        }
        , 0L);
    }

    /**
     * Posts the base hideData the same way, with no delay.
     */
    @Override
    public void hideData() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomePlanMealView_.super.hideData();
            }

        }
        , 0L);
    }

    @Override
    public void operateData() {
        // The task has an empty id, zero delay and an empty serial, and it runs the base
        // operateData off the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Any Throwable from the lookup is caught and handed to the default uncaught
                    // exception handler with the current thread.
                    HomePlanMealView_.super.operateData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
