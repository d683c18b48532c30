/*
 * Subclass of RegisterBirthdayView that inflates view_register_birthday into itself, binds the
 * base and birthday fields by id and runs getLocationLoop on a background executor. The wheel
 * helper is set in the constructor. On the first onFinishInflate the layout is inflated and the
 * fields are bound, and only then do init and initData run. build creates the view in code and
 * triggers that first pass.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.common.widget.wheel.utility.WheelViewUtility_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class RegisterBirthdayView_
    extends RegisterBirthdayView
    implements HasViews, OnViewChangedListener
{

    /**
     * Limits inflation and binding to the first onFinishInflate call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RegisterBirthdayView_(Context context) {
        super(context);
        init_();
    }

    public static RegisterBirthdayView build(Context context) {
        RegisterBirthdayView_ instance = new RegisterBirthdayView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating before notifying puts the layout's ids in place for the lookups in
            // onViewChanged.
            inflate(getContext(), R.layout.view_register_birthday, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The helper is set before any binding, so initData can use its year, month and day item
        // lists.
        mWheelViewUtility = WheelViewUtility_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayoutBodyBeforeAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_male_body));
        mImageHeader = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_header));
        mLayoutBodyAfterAnimation = ((ViewGroup) hasViews.internalFindViewById(R.id.ll_body_after_animation));
        mImageBody = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_body));
        mViewContent = hasViews.internalFindViewById(R.id.ll_content_view);
        mTextAge = ((TextView) hasViews.internalFindViewById(R.id.text_age));
        mTextBirthdayHide = ((TextView) hasViews.internalFindViewById(R.id.text_birthday_hide));
        mWheelViewYear = ((ThreeWheelView) hasViews.internalFindViewById(R.id.wheelView_year));
        // init must run first because it sets mPatient, and the value listener registered in
        // initData writes the birthday into it.
        init();
        initData();
    }

    @Override
    public void getLocationLoop() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RegisterBirthdayView_.super.getLocationLoop();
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
