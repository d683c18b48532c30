/*
 * Wires ChooseWeek into its view lifecycle. Each constructor runs init_, which makes this view's
 * notifier current, registers the view as a listener and calls inject() to inflate the layout.
 * onFinishInflate later fires that notifier once, which reaches onViewChanged and so afterViews.
 * The build methods construct an instance and call onFinishInflate themselves, so the check boxes
 * are bound for views created in code.
 */
package com.alnedex.py.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseWeek_ extends ChooseWeek implements HasViews, OnViewChangedListener {

	/**
	 * Makes sure the notifier fires only on the first onFinishInflate, so afterViews cannot add
	 * the same boxes to the list twice.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ChooseWeek_(Context context) {
		super(context);
		init_();
	}

	public ChooseWeek_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static ChooseWeek build(Context context) {
		ChooseWeek_ instance = new ChooseWeek_(context);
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
		OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		inject();
		// Puts the previous notifier back, so listeners registered later go to that notifier and
		// not to this view's.
		OnViewChangedNotifier.replaceNotifier(previousNotifier_);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	public static ChooseWeek build(Context context, AttributeSet attrs) {
		ChooseWeek_ instance = new ChooseWeek_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		afterViews();
	}
}
