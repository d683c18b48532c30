/*
 * Subclass that carries out what the annotations on ChinaGoodDoctorHeaderView ask for. Each
 * constructor runs init_, which registers this view with its own notifier, sets
 * mRequestInterceptor and calls inject to inflate the layout. The first onFinishInflate fires that
 * notifier, and onViewChanged then binds the three recommend views and calls initData. When
 * creating the view from code, use build, since it calls onFinishInflate right away.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChinaGoodDoctorHeaderView_
    extends ChinaGoodDoctorHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure view binding and the initData request happen only on the first onFinishInflate,
     * even if it is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChinaGoodDoctorHeaderView_(Context context) {
        super(context);
        init_();
    }

    public ChinaGoodDoctorHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ChinaGoodDoctorHeaderView build(Context context) {
        ChinaGoodDoctorHeaderView_ instance = new ChinaGoodDoctorHeaderView_(context);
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
        // The static notifier is swapped so that registration lands on this view's own notifier.
        // Restoring the previous one afterwards keeps any enclosing view's notifier intact.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before any binding, so it exists by the time initData uses it.
        mRequestInterceptor = RequestInterceptor_.getInstance_(getContext());
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of the wrong type fails where the result is assigned.
        return ((T) findViewById(id));
    }

    public static ChinaGoodDoctorHeaderView build(Context context, AttributeSet attrs) {
        ChinaGoodDoctorHeaderView_ instance = new ChinaGoodDoctorHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null if these ids are missing from view_good_doctor_header.
        mRecommendDoctorView1 = hasViews.internalFindViewById(R.id.mRecommendDoctorView1);
        mRecommendDoctorView2 = hasViews.internalFindViewById(R.id.mRecommendDoctorView2);
        mRecommendDoctorView3 = hasViews.internalFindViewById(R.id.mRecommendDoctorView3);
        // Called only after all three fields are assigned, because the success callback writes to
        // each of them.
        initData();
    }

}
