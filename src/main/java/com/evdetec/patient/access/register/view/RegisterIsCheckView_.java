/*
 * Builds RegisterIsCheckView, inflates its layout once, binds its child views to the inherited
 * fields and routes both button clicks to onClick. The constructor registers this instance with
 * its own OnViewChangedNotifier. onFinishInflate then inflates the layout and fires that notifier,
 * which calls onViewChanged to bind the fields and then run init() and initData(). getLocationLoop
 * is overridden so the base version runs on a BackgroundExecutor thread, and build() is the entry
 * point for creating the view in code.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class RegisterIsCheckView_
    extends RegisterIsCheckView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keeps inflation and view binding from running twice if onFinishInflate is called more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    public RegisterIsCheckView_(Context context) {
        super(context);
        init_();
    }

    public static RegisterIsCheckView build(Context context) {
        RegisterIsCheckView_ instance = new RegisterIsCheckView_(context);
        // A view created with new is not inflated from XML, so onFinishInflate is called by hand
        // here to inflate the layout and bind the fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_register_is_check, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current so the registration below attaches to it, then
        // restores the previous one so other views keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImageHeader = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_header));
        mImageBody = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_body));
        mViewContent = hasViews.internalFindViewById(R.id.ll_content_view);
        mLayoutBodyBeforeAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_male_body));
        mLayoutBodyAfterAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_body_after_animation));
        mEffectBtnYes = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectBtn_yes));
        mEffectBtnNo = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectBtn_no));
        // Without this check, a layout that lacks this button would fail here; with it, the button
        // simply gets no click handler.
        if (mEffectBtnYes != null) {
            mEffectBtnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterIsCheckView_.this.onClick(view);
                }

            });
        }
        if (mEffectBtnNo != null) {
            mEffectBtnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterIsCheckView_.this.onClick(view);
                }

            });
        }
        // init() and initData() come after every field is assigned, so both can use the bound
        // views.
        init();
        initData();
    }

    public void getLocationLoop() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    RegisterIsCheckView_.super.getLocationLoop();
                } catch (Throwable throwable) {
                    // Passes any failure on the worker thread to the process's default uncaught
                    // exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast: a view of a different type than the caller expects fails with
        // ClassCastException only where the result is assigned.
        return (T) findViewById(id);
    }
}
