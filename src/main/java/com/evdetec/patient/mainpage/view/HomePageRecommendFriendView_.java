/*
 * Subclass of HomePageRecommendFriendView that inflates view_mainpage_recommend_friend into itself
 * and binds the icon, name and reason fields. The constructors register the view on its own
 * notifier through init_. onFinishInflate inflates the layout once and fires the notifier, which
 * calls onViewChanged to look up the three views. The build factories trigger that step directly
 * for instances created in code.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomePageRecommendFriendView_
        extends HomePageRecommendFriendView
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is reached both from build
     * and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomePageRecommendFriendView_(Context context) {
        super(context);
        init_();
    }

    public HomePageRecommendFriendView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calling onFinishInflate here is what binds the fields, so setRecommend can be used as soon
     * as this returns.
     */
    public static HomePageRecommendFriendView build(Context context) {
        HomePageRecommendFriendView_ instance = new HomePageRecommendFriendView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mainpage_recommend_friend, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The own notifier is current only while the view registers, and the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static HomePageRecommendFriendView build(Context context, AttributeSet attrs) {
        HomePageRecommendFriendView_ instance = new HomePageRecommendFriendView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null, which setRecommend would then
        // dereference.
        mImageIcon = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageIcon));
        mTextName = ((TextView) hasViews.internalFindViewById(R.id.mTextName));
        mTextReason = ((TextView) hasViews.internalFindViewById(R.id.mTextReason));
    }

}
