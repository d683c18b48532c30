/*
 * Subclass of HomeChatThreadItemView that wires in the AndroidAnnotations lifecycle. Each
 * constructor runs init_, which registers this view on its own notifier and calls afterInject.
 * Both build factories then call onFinishInflate, which binds five child views by id and calls
 * afterView. No layout is inflated here, so those ids must already exist among the view's children
 * by the time onFinishInflate runs.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.chat.entity.ChatThreadEntity;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeChatThreadItemView_ extends HomeChatThreadItemView implements HasViews, OnViewChangedListener {

	/**
	 * Makes sure views are bound and afterView runs only once, even if onFinishInflate is called
	 * again.
	 */
	private boolean					alreadyInflated_	= false;
	private final OnViewChangedNotifier	onViewChangedNotifier_ = new OnViewChangedNotifier();

	public HomeChatThreadItemView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public HomeChatThreadItemView_(Context context, ChatThreadEntity chatThreadEntity, int imageWidth) {
		super (context, chatThreadEntity, imageWidth );
		init_();
	}

	public static HomeChatThreadItemView build(Context context, ChatThreadEntity chatThreadEntity, int imageWidth) {
		HomeChatThreadItemView_ instance = new HomeChatThreadItemView_(context, chatThreadEntity, imageWidth);
		// The view is not created by a layout inflater, so onFinishInflate is called here by hand;
		// without it no fields would be bound.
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
		// Briefly makes this view's notifier the current static one, so the listener registration
		// attaches to it. The previous notifier is put back afterwards, so an enclosing view being
		// built at the same time keeps its own listeners.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		afterInject();
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	public static HomeChatThreadItemView build(Context context, AttributeSet attrs) {
		HomeChatThreadItemView_ instance = new HomeChatThreadItemView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		mImageHead = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageHead);
		mLayoutAvatar = hasViews.internalFindViewById(R.id.mLayoutAvatar);
		mTextName = (TextView) hasViews.internalFindViewById(R.id.mTextName);
		mTextRoleName = (TextView) hasViews.internalFindViewById(R.id.mTextRoleName);
		mEffectBtnUnreadCount = (TextView) hasViews.internalFindViewById(R.id.mEffectBtnUnreadCount);

		// Runs after all five fields are assigned, so afterView can use any of them.
		afterView();
	}
}
