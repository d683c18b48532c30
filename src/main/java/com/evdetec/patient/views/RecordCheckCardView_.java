/*
 * Subclass adding AndroidAnnotations threading and lifecycle to the check card: getDataByDB
 * becomes a background task, setData is posted to the UI thread, and afterView runs when inflation
 * finishes. The constructors register this view with its own notifier. The first onFinishInflate
 * triggers that notifier, and onViewChanged forwards to afterView. Both build factories call
 * onFinishInflate directly, so cards built in code are set up too.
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

public final class RecordCheckCardView_ extends RecordCheckCardView implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public RecordCheckCardView_(Context context) {
		super(context);
		init_();
	}

	public RecordCheckCardView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static RecordCheckCardView build(Context context) {
		RecordCheckCardView_ instance = new RecordCheckCardView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// Only the first call notifies, so the picture query is not started twice for one view.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// The previous static notifier is restored right after registering, leaving it unchanged
		// for other views.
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

	public static RecordCheckCardView build(Context context, AttributeSet attrs) {
		RecordCheckCardView_ instance = new RecordCheckCardView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		afterView();
	}

	@Override
	public void setData(final List<Rcd> rcds) {
		// Lets the background query call setData from its worker thread; the base method then runs
		// on the UI thread without delay.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				RecordCheckCardView_.super.setData(rcds);
			}
		}, 0L);
	}

	@Override
	public void getDataByDB() {
		// The caller returns immediately, and any Throwable from the query is passed to the
		// default uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					RecordCheckCardView_.super.getDataByDB();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
