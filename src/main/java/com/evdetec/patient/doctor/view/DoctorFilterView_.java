/*
 * Subclass of DoctorFilterView that supplies the application object, inflates view_doctor_filter,
 * binds the list, sends ll_other clicks to onClick and then runs initData. The steps happen in a
 * set order. init_ sets mApplication in the constructor. onFinishInflate inflates the layout and
 * fires the notifier. onViewChanged binds the views before it calls initData, which needs both the
 * application and the bound list.
 */
package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication_;
import com.alnedex.pd.patient.entity.SpecialityAndCity;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DoctorFilterView_ extends DoctorFilterView implements HasViews, OnViewChangedListener {

	/**
	 * Keeps repeated onFinishInflate calls from inflating the layout and running initData a second
	 * time.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public DoctorFilterView_(Context context, ArrayList<SpecialityAndCity> specialityList) {
		super(context, specialityList);
		init_();
	}

	public DoctorFilterView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	/**
	 * Creates the view in code and inflates it at once, so the list is bound and initData has run
	 * before the caller gets the view.
	 */
	public static DoctorFilterView build(Context context, ArrayList<SpecialityAndCity> specialityList) {
		DoctorFilterView_ instance = new DoctorFilterView_(context, specialityList);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_doctor_filter, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this view's notifier only while registering, then puts back whatever notifier
		// was current before.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Set in the constructor, so it is ready before initData reads the database session from
		// it.
		mApplication = WApplication_.getInstance();
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static DoctorFilterView build(Context context, AttributeSet attrs) {
		DoctorFilterView_ instance = new DoctorFilterView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		mListDoctorFilter = (ListView) hasViews.internalFindViewById(R.id.list_doctor_filter);
		View view_ll_other = hasViews.internalFindViewById(R.id.ll_other);
		if (view_ll_other != null) {
			view_ll_other.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DoctorFilterView_.this.onClick(view);
				}
			});
		}

		// Runs last because it sets the adapter on mListDoctorFilter, which must already be bound.
		// If the layout had no list_doctor_filter, this call would throw a NullPointerException.
		initData();
	}

    /**
     * Unchecked cast over findViewById; a wrong target type fails where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
