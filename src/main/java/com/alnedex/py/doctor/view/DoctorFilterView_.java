/*
 * AndroidAnnotations subclass of DoctorFilterView. The constructors inflate the layout through
 * inject, and the first onFinishInflate binds mListDoctorFilter and then runs initData. The build
 * methods call onFinishInflate directly, so a view made in code, as ChinaGoodDoctorSectionView
 * does, is fully set up when it is returned.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("UnusedDeclaration")
public final class DoctorFilterView_ extends DoctorFilterView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DoctorFilterView_(Context context) {
        super(context);
        init_();
    }

    public DoctorFilterView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DoctorFilterView build(Context context) {
        DoctorFilterView_ instance = new DoctorFilterView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static DoctorFilterView build(Context context, AttributeSet attrs) {
        DoctorFilterView_ instance = new DoctorFilterView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Runs the binding once, even when build and the framework both call onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps the static notifier for the duration of inject and restores the previous one, so
        // nested views register with their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListDoctorFilter = (ListView) hasViews.internalFindViewById(R.id.mListDoctorFilter);

        // Must follow the binding, because initData sets the adapter on mListDoctorFilter.
        initData();
    }

}
