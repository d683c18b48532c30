/*
 * Subclass of HomeEditorRecommendView that injects its two beans and binds its views. init_
 * assigns UserUtility and RequestInterceptor before calling afterInject. onFinishInflate inflates
 * view_home_editor_recommend into this view once, then looks up mLayoutRecommend and calls
 * afterView. The build factories call onFinishInflate directly, because views created in code are
 * not finished by a layout inflater.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.pd.user.utility.UserUtility_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeEditorRecommendView_ extends HomeEditorRecommendView implements HasViews, OnViewChangedListener {

	private boolean					alreadyInflated_	= false;

	private final OnViewChangedNotifier	onViewChangedNotifier_	= new OnViewChangedNotifier();

	public HomeEditorRecommendView_(Context context) {
		super(context);
		init_();
	}

	public HomeEditorRecommendView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static HomeEditorRecommendView build(Context context) {
		HomeEditorRecommendView_ instance = new HomeEditorRecommendView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// Passing this view as the root attaches the layout's children to it, so the later
			// lookup of mLayoutRecommend can find it.
			inflate(getContext(), R.layout.view_home_editor_recommend, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Both beans are set before afterInject runs and before any getData call, which uses both
		// of them.
		mUserUtility = UserUtility_.getInstance_(getContext());
		mRequestInterceptor = RequestInterceptor_.getInstance_(getContext());
		afterInject();
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	public static HomeEditorRecommendView build(Context context, AttributeSet attrs) {
		HomeEditorRecommendView_ instance = new HomeEditorRecommendView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		mLayoutRecommend = (ViewGroup) hasViews.internalFindViewById(R.id.mLayoutRecommend);
		afterView();
	}

}
