/*
 * Wires up DoctorSpecialityView. Each constructor calls inject while this instance's notifier is
 * current. The first onFinishInflate then looks up the list view and calls initData, which creates
 * the adapter and attaches the click handlers. Each of the three build factories calls
 * onFinishInflate itself, so a view created in code is fully set up, and ready for updateList,
 * before it is returned.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.alnedex.pd.patient.entity.SpecialityAndCity;
import com.alnedex.py.R;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DoctorSpecialityView_
    extends DoctorSpecialityView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the lookup and initData run once only, even if onFinishInflate is called again, for
     * example by a build factory and later by the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DoctorSpecialityView_(Context context) {
        super(context);
        init_();
    }

    public DoctorSpecialityView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DoctorSpecialityView_(Context context, ArrayList<SpecialityAndCity> listData) {
        super(context, listData);
        init_();
    }

    public static DoctorSpecialityView build(Context context) {
        DoctorSpecialityView_ instance = new DoctorSpecialityView_(context);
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
        // The notifier swap wraps both the registration and inject, so this view's listener is
        // held by its own notifier. The earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The list goes to the matching parent constructor. The rows come from updateList, so call
     * that to show data.
     */
    public static DoctorSpecialityView build(Context context, ArrayList<SpecialityAndCity> listData) {
        DoctorSpecialityView_ instance = new DoctorSpecialityView_(context, listData);
        instance.onFinishInflate();
        return instance;
    }

    public static DoctorSpecialityView build(Context context, AttributeSet attrs) {
        DoctorSpecialityView_ instance = new DoctorSpecialityView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListDoctorSpeciality = ((ListView) hasViews.internalFindViewById(R.id.mListDoctorSpeciality));
        // Must follow the lookup: initData sets the adapter and listeners on
        // mListDoctorSpeciality, which would still be null before this point.
        initData();
    }
}
