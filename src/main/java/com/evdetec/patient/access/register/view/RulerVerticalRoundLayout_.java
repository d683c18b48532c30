/*
 * Subclass that carries out RulerVerticalRoundLayout's annotations. Its constructors register this
 * object with its own OnViewChangedNotifier and run inject, which inflates widget_ruler_vertical.
 * onFinishInflate then fires the notifier once, and that binds the two child views. smooth and
 * executeSmooth are overridden to run the parent bodies: smooth on a background executor after 200
 * ms, executeSmooth on the UI thread. The static build methods call onFinishInflate themselves for
 * instances made in code.
 */
package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RulerVerticalRoundLayout_ extends RulerVerticalRoundLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps binding to one run even if onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RulerVerticalRoundLayout_(Context context) {
        super(context);
        init_();
    }

    public RulerVerticalRoundLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RulerVerticalRoundLayout build(Context context) {
        RulerVerticalRoundLayout_ instance = new RulerVerticalRoundLayout_(context);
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
        // This notifier is current only during registration and inject; the previous one is then
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static RulerVerticalRoundLayout build(Context context, AttributeSet attrs) {
        RulerVerticalRoundLayout_ instance = new RulerVerticalRoundLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Fields stay null if an id is missing from the inflated layout, and the casts need these
     * exact view types.
     */
    public void onViewChanged(HasViews hasViews) {
        mRulerScrollView = ((RulerScrollView) hasViews.internalFindViewById(R.id.mRulerScrollView));
        mRulerHeightView = ((RulerHeightView) hasViews.internalFindViewById(R.id.mRulerHeightView));
    }

    @Override
    void executeSmooth(final float value) {
        // Posts the parent body to the main thread with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                RulerVerticalRoundLayout_.super.executeSmooth(value);
            }

        }, 0L);
    }

    @Override
    public void smooth(final float value) {

        // Runs the parent smooth on a worker after 200 ms; that body calls executeSmooth, which
        // hops back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 200L, "") {


            public void execute() {
                try {
                    RulerVerticalRoundLayout_.super.smooth(value);
                } catch (Throwable e) {
                    // Errors are handed to the default uncaught-exception handler instead of
                    // ending silently on the worker.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
