/*
 * Each build method constructs the view and calls onFinishInflate itself. This gives views built
 * in code the same one-time view-changed notification that inflated views receive, before
 * SNSGuideView's own onFinishInflate runs.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SNSGuideView_ extends SNSGuideView implements HasViews {

	private boolean				loaded	  = false;
	private final OnViewChangedNotifier	onViewChangedNotifier_ = new OnViewChangedNotifier();

	public SNSGuideView_(Context context) {
		super(context);
		init_();
	}


	public SNSGuideView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}


	public static SNSGuideView build(Context context) {
		SNSGuideView_ instance = new SNSGuideView_(context);
		instance.onFinishInflate();
		return instance;
	}


	@Override
	public void onFinishInflate() {
		// The loaded flag makes notifyViewChanged fire only once, even when onFinishInflate runs
		// again after an inflate.
		if (!loaded) {
			loaded = true;
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}


	private void init_() {
		// Installs this view's notifier and at once restores the previous one, so nothing
		// registers with it in between.
		OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.replaceNotifier(previousNotifier_);
	}


	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}


	public static SNSGuideView build(Context context, AttributeSet attrs) {
		SNSGuideView_ instance = new SNSGuideView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}
}
