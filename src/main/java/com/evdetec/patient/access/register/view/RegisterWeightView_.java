/*
 * Builds RegisterWeightView, inflates its layout once and binds the two rulers, the two labels and
 * the inherited body and header views. The constructor registers this instance with its own
 * OnViewChangedNotifier, and onFinishInflate fires it. That call binds the fields and then runs
 * init() and initData(). notifyValue is moved onto the main thread through a Handler and
 * getLocationLoop onto a BackgroundExecutor thread, and each one then calls the base
 * implementation.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.access.register.widget.ruler.weight.RulerScrollView;
import com.evdetec.patient.access.register.widget.ruler.weight.RulerWeightView;
import com.alnedex.common.widget.ImageLoaderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class RegisterWeightView_
    extends RegisterWeightView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread, whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public RegisterWeightView_(Context context) {
        super(context);
        init_();
    }

    public static RegisterWeightView build(Context context) {
        RegisterWeightView_ instance = new RegisterWeightView_(context);
        // A view made in code gets no onFinishInflate from XML inflation, so this call inflates
        // the layout and binds the fields right away.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_register_weight, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers only with this instance's notifier; restoring the previous notifier leaves
        // other views unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImageBody = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_body));
        mViewContent = hasViews.internalFindViewById(R.id.ll_content_view);
        mLayoutBodyAfterAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_body_after_animation));
        mImageHeader = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_header));
        mLayoutBodyBeforeAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_male_body));
        mScrollBmi = ((RulerScrollView) hasViews.internalFindViewById(R.id.scroll_bmi));
        mRulerWeight = ((RulerWeightView) hasViews.internalFindViewById(R.id.ruler_weight));
        mScrollWeight = ((RulerScrollView) hasViews.internalFindViewById(R.id.scroll_weight));
        mTextWeightBmi = ((TextView) hasViews.internalFindViewById(R.id.text_weight_bmi));
        mTextWeight = ((TextView) hasViews.internalFindViewById(R.id.text_weight));
        // initData sets the ruler listener and the BMI touch handler, so it must follow the field
        // assignments above, or mRulerWeight and mScrollBmi would still be null.
        init();
        initData();
    }

    /**
     * Whatever thread calls this, the base update runs later on the UI thread; value is final so
     * the runnable can capture it.
     */
    public void notifyValue(final float value) {
        handler_.post(new Runnable() {

            public void run() {
                RegisterWeightView_.super.notifyValue(value);
            }
        });
    }

    public void getLocationLoop() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    RegisterWeightView_.super.getLocationLoop();
                } catch (Throwable throwable) {
                    // A failure on the worker thread goes to the default uncaught exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type surfaces as ClassCastException where the result
        // is assigned.
        return (T) findViewById(id);
    }
}
