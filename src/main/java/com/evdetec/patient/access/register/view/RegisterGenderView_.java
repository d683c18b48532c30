/*
 * Subclass of RegisterGenderView that performs its view binding. build(context) creates it and
 * calls onFinishInflate, which inflates R.layout.view_register_gender once and fires the instance
 * notifier. onViewChanged then binds the inherited and annotated fields, sends clicks on both
 * gender layouts to onClick, and calls init(). getLocationLoop, when invoked, runs on
 * BackgroundExecutor rather than on the caller's thread.
 */
package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterGenderView_
    extends RegisterGenderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that repeated calls neither inflate the layout again nor
     * rebind the fields.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RegisterGenderView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns a bound view typed as RegisterGenderView; calling onFinishInflate here is what
     * inflates the layout for an instance created in code.
     */
    public static RegisterGenderView build(Context context) {
        RegisterGenderView_ instance = new RegisterGenderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_register_gender, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance notifier is current only while this object registers, and the previous
        // notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The first five fields are inherited from BaseRegisterView. All nine fields are assigned
        // before the click wiring and init(), so their order among themselves does not matter.
        mLayoutBodyBeforeAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_male_body));
        mImageHeader = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_header));
        mLayoutBodyAfterAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_body_after_animation));
        mViewContent = hasViews.internalFindViewById(R.id.ll_content_view);
        mImageBody = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_body));
        mBtnGenderMale = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectBtn_bg_male));
        mLayoutGenderFemale = ((EffectColorLinearLayout) hasViews.internalFindViewById(R.id.ll_gender_female));
        mBtnGenderFemale = ((EffectColorButton) hasViews.internalFindViewById(R.id.effectBtn_bg_female));
        mLayoutGenderMale = ((EffectColorLinearLayout) hasViews.internalFindViewById(R.id.ll_gender_male));
        {
            // Each listener hands the tapped layout to onClick, whose switch on getId tells male
            // from female; an id missing from the layout gets no listener.
            View view = hasViews.internalFindViewById(R.id.ll_gender_male);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterGenderView_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.ll_gender_female);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterGenderView_.this.onClick(view);
                    }

                }
                );
            }
        }
        // Runs after binding so that init() sees all fields; unlike the other register views, no
        // initData step follows here.
        init();
    }

    @Override
    public void getLocationLoop() {
        // The inherited getLocationLoop runs as a BackgroundExecutor task, and any throwable is
        // passed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RegisterGenderView_.super.getLocationLoop();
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
        // Unchecked cast: a mismatched view type surfaces as ClassCastException at the assignment
        // in onViewChanged.
        return (T) findViewById(id);
    }
}
