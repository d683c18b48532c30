/*
 * Subclass that runs the AndroidAnnotations view-change step for CommonlyDrugsView. Both build
 * methods construct the view and call onFinishInflate, which notifies its own notifier once. init_
 * swaps that notifier in and straight back out with nothing registered, so this class binds no
 * views through it.
 */
package com.alnedex.py.record.drug.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommonlyDrugsView_ extends CommonlyDrugsView implements HasViews {
	/**
	 * This flag keeps the notification to a single run, since onFinishInflate can be reached both
	 * from inflation and from build.
	 */
	private boolean alreadyInflated_ = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public CommonlyDrugsView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public CommonlyDrugsView_(Context context) {
		super(context);
		init_();
	}

	/**
	 * Build a view in code through this method so that the onFinishInflate step still runs.
	 */
	public static CommonlyDrugsView build(Context context) {
		CommonlyDrugsView_ instance = new CommonlyDrugsView_(context);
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
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	public static CommonlyDrugsView build(Context context, AttributeSet attrs) {
		CommonlyDrugsView_ instance = new CommonlyDrugsView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

}
