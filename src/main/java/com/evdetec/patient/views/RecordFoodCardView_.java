/*
 * Subclass wiring the food card into AndroidAnnotations: getDataByDB is dispatched to a background
 * executor, and setData is posted back to the UI thread. afterView is reached through
 * onViewChanged when this view's notifier fires. The constructors register the listener, and the
 * notifier fires only on the first onFinishInflate, which the build factories call directly for
 * views created in code.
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

public final class RecordFoodCardView_ extends RecordFoodCardView implements HasViews, OnViewChangedListener {

	/**
	 * Once true, further onFinishInflate calls only reach the parent, so the meal totals are not
	 * queried twice.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public RecordFoodCardView_(Context context) {
		super(context);
		init_();
	}

	public RecordFoodCardView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static RecordFoodCardView build(Context context) {
		RecordFoodCardView_ instance = new RecordFoodCardView_(context);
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

	public static RecordFoodCardView build(Context context, AttributeSet attrs) {
		RecordFoodCardView_ instance = new RecordFoodCardView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		afterView();
	}

	@Override
	public void setData(final List<Rcd> rcds) {
		// Posting keeps the view updates requested by the background query on the UI thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				RecordFoodCardView_.super.setData(rcds);
			}
		}, 0L);
	}

	@Override
	public void getDataByDB() {
		// The task catches every Throwable from the base query and hands it to the default
		// uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					RecordFoodCardView_.super.getDataByDB();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
