/*
 * Subclass of DoctorPopWindowView that inflates view_doctor_popwindow into itself and binds the
 * close button and the grid to the parent's fields. Each constructor registers this view with its
 * own notifier. onFinishInflate inflates the layout once and fires the notifier, which calls
 * onViewChanged. No click handling is attached here, so the close and item listeners come only
 * from setData, which needs onViewChanged to have run first.
 */
package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridView;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DoctorPopWindowView_ extends DoctorPopWindowView implements HasViews, OnViewChangedListener {

	/**
	 * Stops a repeated onFinishInflate from inflating the layout a second time.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public DoctorPopWindowView_(Context context) {
		super(context);
		init_();
	}

	public DoctorPopWindowView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public DoctorPopWindowView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	/**
	 * Creates the view in code and inflates it at once, so setData can be called on the result.
	 */
	public static DoctorPopWindowView build(Context context) {
		DoctorPopWindowView_ instance = new DoctorPopWindowView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_doctor_popwindow, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// The static register call uses whichever notifier is current, so this view's notifier is
		// swapped in and then the previous one is restored.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static DoctorPopWindowView build(Context context, AttributeSet attrs) {
		DoctorPopWindowView_ instance = new DoctorPopWindowView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	/**
	 * Same as the other build methods, but also passes a default style to the constructor.
	 */
	public static DoctorPopWindowView build(Context context, AttributeSet attrs, int defStyle) {
		DoctorPopWindowView_ instance = new DoctorPopWindowView_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Either field is left null if the layout lacks its id, and setData would then throw.
		mButton = (Button) hasViews.internalFindViewById(R.id.btn_close);
		mGridView = (GridView) hasViews.internalFindViewById(R.id.gd);
	}

    /**
     * Unchecked cast over findViewById, used by onViewChanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
