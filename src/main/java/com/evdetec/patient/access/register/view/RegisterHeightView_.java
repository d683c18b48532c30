/*
 * Subclass of RegisterHeightView that inflates R.layout.view_register_height once on
 * onFinishInflate, binds the ruler, text, figure and inherited view fields in onViewChanged, and
 * then calls init() and initData(). initData registers the ruler listener and calls
 * getLocationLoop, which this class turns into background work. An outer BackgroundExecutor task
 * queues an inner one that runs RegisterHeightView.getLocationLoop, so its sleeps never block the
 * caller. Because that method's retry calls getLocationLoop again, each retry passes back through
 * this override and is queued anew.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.access.register.widget.ruler.height.RulerHeightView;
import com.evdetec.patient.access.register.widget.ruler.height.RulerScrollView;
import com.alnedex.common.widget.ImageLoaderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(11)
public final class RegisterHeightView_
    extends RegisterHeightView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate from inflating the layout and binding the fields again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RegisterHeightView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Creates and inflates in one step; the constructor alone leaves every view field unbound.
     */
    public static RegisterHeightView build(Context context) {
        RegisterHeightView_ instance = new RegisterHeightView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_register_height, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance notifier is swapped in only while registering, and the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayoutBodyBeforeAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_male_body));
        mImageBody = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_body));
        mViewContent = hasViews.internalFindViewById(R.id.ll_content_view);
        mImageHeader = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_header));
        mLayoutBodyAfterAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_body_after_animation));
        mImageHeader = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_header));
        mRulerHeight = ((RulerHeightView) hasViews.internalFindViewById(R.id.ruler_height));
        mRsvHeight = ((RulerScrollView) hasViews.internalFindViewById(R.id.rsv_height));
        mTextHeight = ((TextView) hasViews.internalFindViewById(R.id.text_height));
        // mImageMale and mImageFemale must be bound before initData, because getLocationLoop
        // measures them.
        mImageMale = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_male));
        mImageFemale = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_female));
        // init() and initData() run only after every field has been set.
        init();
        initData();
    }

    @Override
    public void getLocationLoop() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The outer task only queues this inner task. A failure in either is sent to
                    // the default uncaught exception handler instead of being dropped by the
                    // executor.
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


                        @Override
                        public void execute() {
                            try {
                                // Calls RegisterHeightView.getLocationLoop directly, bypassing
                                // this override. One pass therefore measures and, if x is zero,
                                // sleeps on this background thread before re-entering through the
                                // override.
                                RegisterHeightView_.super.getLocationLoop();
                            } catch (Throwable e) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                            }
                        }

                    }
                    )
                    ;
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        )
        ;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong class fails with ClassCastException at the
        // assignment in onViewChanged.
        return (T) findViewById(id);
    }
}
