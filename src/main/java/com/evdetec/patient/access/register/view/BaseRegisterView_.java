/*
 * Subclass of BaseRegisterView that binds its view fields by id and moves getLocationLoop onto a
 * background executor. Construction registers the view as the listener of its own notifier, and
 * the first onFinishInflate fires that notifier, which binds the fields and calls init. It
 * inflates no layout of its own, so the ids must belong to children already present when
 * onFinishInflate runs.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class BaseRegisterView_
    extends BaseRegisterView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the fields from being bound and init from being called a second time if
     * onFinishInflate is reached again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BaseRegisterView_(Context context) {
        super(context);
        init_();
    }

    public BaseRegisterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate from an inflater, so build calls it to bind the
     * fields and run init.
     */
    public static BaseRegisterView build(Context context) {
        BaseRegisterView_ instance = new BaseRegisterView_(context);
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
        // Registration goes to the current static notifier, so the view's own notifier is swapped
        // in, the listener is registered, and the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BaseRegisterView build(Context context, AttributeSet attrs) {
        BaseRegisterView_ instance = new BaseRegisterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewContent = hasViews.internalFindViewById(R.id.ll_content_view);
        mLayoutBodyBeforeAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_male_body));
        mImageBody = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_body));
        mImageHeader = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_header));
        mLayoutBodyAfterAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_body_after_animation));
        init();
    }

    @Override
    public void getLocationLoop() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseRegisterView_.super.getLocationLoop();
                } catch (Throwable e) {
                    // Any throwable from the loop is handed to the default uncaught handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
