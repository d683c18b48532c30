/*
 * Subclass of GuideViewHome that inflates R.layout.view_guide into itself and binds its two image
 * fields through the AndroidAnnotations view-change notifier. Construction registers the instance
 * as a listener. The first onFinishInflate then inflates the layout and fires the notification,
 * which looks up the images and calls initView. Code that creates the view directly should use
 * build, which calls onFinishInflate itself.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideViewHome_ extends GuideViewHome implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and the views are bound once, even if onFinishInflate is
     * called both by build and by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuideViewHome_(Context context) {
        super(context);
        init_();
    }

    public GuideViewHome_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static GuideViewHome build(Context context) {
        GuideViewHome_ instance = new GuideViewHome_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_guide, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier as the current one so that registerOnViewChangedListener
        // attaches to it. The previous notifier is then restored, so an enclosing view still under
        // construction keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static GuideViewHome build(Context context, AttributeSet attrs) {
        GuideViewHome_ instance = new GuideViewHome_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImageGuide1 = ((ImageView) hasViews.internalFindViewById(R.id.mImageGuide1));
        mImageGuideRecordMain = ((ImageView) hasViews.internalFindViewById(R.id.mImageGuideRecordMain));
        initView();
    }

}
