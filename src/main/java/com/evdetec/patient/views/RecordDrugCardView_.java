/*
 * Subclass giving the drug card its AndroidAnnotations thread hops and setup. The database query
 * in getDataByDB runs as a background executor task, and setData is re-posted to the UI thread.
 * afterView is called through onViewChanged once the first onFinishInflate fires this view's
 * notifier. Registration happens in each constructor, and the build factories invoke
 * onFinishInflate themselves so views made in code are initialised as well.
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

public final class RecordDrugCardView_ extends RecordDrugCardView implements HasViews, OnViewChangedListener {

	/**
	 * Keeps a second onFinishInflate from calling afterView again and re-querying drug records.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public RecordDrugCardView_(Context context) {
		super(context);
		init_();
	}

	public RecordDrugCardView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static RecordDrugCardView build(Context context) {
		RecordDrugCardView_ instance = new RecordDrugCardView_(context);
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
		// Swapping in this view's notifier just for registration, then putting the old one back,
		// ties the listener to this instance only.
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

	public static RecordDrugCardView build(Context context, AttributeSet attrs) {
		RecordDrugCardView_ instance = new RecordDrugCardView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		afterView();
	}

	@Override
	public void setData(final List<Rcd> rcds) {
		// setData is called from the background task; this wrapper posts the base method to the UI
		// thread with no delay.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				RecordDrugCardView_.super.setData(rcds);
			}
		}, 0L);
	}

	@Override
	public void getDataByDB() {
		// Any Throwable from the base query is caught inside the task and passed to the default
		// uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					RecordDrugCardView_.super.getDataByDB();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
