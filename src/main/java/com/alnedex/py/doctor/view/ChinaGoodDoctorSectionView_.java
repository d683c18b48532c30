/*
 * AndroidAnnotations subclass that performs the wiring for ChinaGoodDoctorSectionView. Its
 * constructors set the RequestInterceptor bean and inflate the layout through inject. The first
 * onFinishInflate binds the four view fields and then runs initData. The build methods call
 * onFinishInflate themselves, so a view made in code ends up in the same state as one inflated
 * from XML.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("UnusedDeclaration")
public final class ChinaGoodDoctorSectionView_ extends ChinaGoodDoctorSectionView implements HasViews, OnViewChangedListener {

    /**
     * Guards the bind-and-initData step so it runs only once, even if both build and the framework
     * call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChinaGoodDoctorSectionView_(Context context) {
        super(context);
        init_();
    }

    public ChinaGoodDoctorSectionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ChinaGoodDoctorSectionView build(Context context) {
        ChinaGoodDoctorSectionView_ instance = new ChinaGoodDoctorSectionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ChinaGoodDoctorSectionView build(Context context, AttributeSet attrs) {
        ChinaGoodDoctorSectionView_ instance = new ChinaGoodDoctorSectionView_(context, attrs);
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
        // The notifier is held statically. Swapping in this instance's notifier attaches the
        // registration below to it, and restoring the previous one afterwards keeps any enclosing
        // view's registrations separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before inject, so the bean is available as soon as the layout exists.
        mRequestInterceptor = RequestInterceptor_.getInstance_(getContext());
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRadioDoctor = (RadioButton) hasViews.internalFindViewById(R.id.mRadioDoctor);
        mRadioDietician = (RadioButton) hasViews.internalFindViewById(R.id.mRadioDietician);
        mTextProvince = (TextView) hasViews.internalFindViewById(R.id.mTextProvince);
        mTextExpertise = (TextView) hasViews.internalFindViewById(R.id.mTextExpertise);

        // Runs only after the fields are bound, because initData sets listeners on the radio
        // buttons.
        initData();
    }
}
