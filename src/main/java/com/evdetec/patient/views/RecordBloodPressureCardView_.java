/*
 * Subclass that supplies the card's AndroidAnnotations behaviour: getDataByDB moves onto a
 * background executor, setData onto the UI thread, and afterView runs once the view has inflated.
 * Each constructor registers the instance with its private notifier. The first onFinishInflate
 * fires that notifier, which calls onViewChanged and so afterView. The build factories call
 * onFinishInflate themselves, so a card made in code gets the same setup as one inflated from a
 * layout.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.pd.db.entity.Rcd;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordBloodPressureCardView_ extends RecordBloodPressureCardView implements HasViews, OnViewChangedListener {

	/**
	 * Set on the first onFinishInflate. Later calls skip the notifier, so afterView and its
	 * database query run only once per instance.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public RecordBloodPressureCardView_(Context context) {
		super(context);
		init_();
	}

	public RecordBloodPressureCardView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static RecordBloodPressureCardView build(Context context) {
		RecordBloodPressureCardView_ instance = new RecordBloodPressureCardView_(context);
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
		// The static notifier is swapped for this instance's own only while registering, then
		// restored, so the listener lands on this view's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	} 

	@Override
	@SuppressWarnings({
			"unchecked",
			"TypeParameterUnusedInFormals"
	})
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	public static RecordBloodPressureCardView build(Context context, AttributeSet attrs) {
		RecordBloodPressureCardView_ instance = new RecordBloodPressureCardView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		afterView();
	}

	@Override
	public void setData(final List<Rcd> rcds) {
		// The background query calls setData from its worker thread; this wrapper posts the base
		// method to the UI thread with no delay.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				RecordBloodPressureCardView_.super.setData(rcds);
			}
		}, 0L);
	}

	@Override
	public void getDataByDB() {
		// Returns at once; the base query runs in an executor task. Any Throwable it raises goes
		// to the default uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					RecordBloodPressureCardView_.super.getDataByDB();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
