/*
 * Binds RulerLayout's views and moves its threaded methods onto the right threads. Constructors
 * run init_, which calls inject() to inflate while this view's notifier is current;
 * onFinishInflate fires the notifier once, and onViewChanged looks up mHsvRuler and mRuler by id.
 * smooth becomes a background task delayed by 200 ms that calls the parent smooth. The parent
 * smooth calls executeSmooth, whose override here posts the parent executeSmooth to the UI thread,
 * so the scroll itself runs on the main thread.
 */
package com.alnedex.py.widget.ruler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.py.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RulerLayout_ extends RulerLayout implements HasViews, OnViewChangedListener {

	/**
	 * Makes sure the views are bound only on the first onFinishInflate.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public RulerLayout_(Context context) {
		super(context);
		init_();
	}

	public RulerLayout_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static RulerLayout build(Context context) {
		RulerLayout_ instance = new RulerLayout_(context);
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
		// Restores the previous notifier so that listeners registered later are not attached to
		// this view.
		OnViewChangedNotifier.replaceNotifier(previousNotifier_);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	public static RulerLayout build(Context context, AttributeSet attrs) {
		RulerLayout_ instance = new RulerLayout_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The fields are null until this runs after inflation; setters called before it have no
		// views to work on.
		mHsvRuler = ((RulerHorizontalScrollView) hasViews.internalFindViewById(R.id.mHsvRuler));
		mRuler = ((RulerView) hasViews.internalFindViewById(R.id.mRuler));
	}

	@Override
	void executeSmooth(final float distance) {
		// A delay of 0 runs the task on the main thread as soon as it can.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				// Qualifying with RulerLayout_.super calls the parent's code rather than this
				// override, which would otherwise post the same work again without end.
				RulerLayout_.super.executeSmooth(distance);
			}
		}, 0L);
	}

	@Override
	public void smooth(final float distance) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 200L, "") {
			@Override
			public void execute() {
				try {
					RulerLayout_.super.smooth(distance);
				} catch (Throwable e) {
					// A failure in the task goes to the default uncaught-exception handler, so it
					// is not lost on the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
