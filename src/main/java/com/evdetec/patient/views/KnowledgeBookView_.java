/*
 * Subclass of KnowledgeBookView that runs its injection and binding steps in a fixed order. In the
 * constructor, init_ registers this view as the notifier's listener and calls inject, which
 * inflates the layout. The first onFinishInflate then fires the notification, and onViewChanged
 * looks up the three views and calls afterView. build creates an instance and calls
 * onFinishInflate at once for views made in code; views inflated from XML get that call from the
 * framework.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KnowledgeBookView_ extends KnowledgeBookView implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second binding, and so a second afterView, when onFinishInflate runs more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KnowledgeBookView_(Context context) {
        super(context);
        init_();
    }

    public KnowledgeBookView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static KnowledgeBookView build(Context context) {
        KnowledgeBookView_ instance = new KnowledgeBookView_(context);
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
        // The layout is inflated here, inside the constructor, so the children already exist when
        // onViewChanged looks them up.
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static KnowledgeBookView build(Context context, AttributeSet attrs) {
        KnowledgeBookView_ instance = new KnowledgeBookView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterView reads mRelativeItem's layout params, so this lookup must succeed before
        // afterView is called below.
        mRelativeItem = hasViews.internalFindViewById(R.id.mRelativeItem);
        mImageLoaderIconBanner = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageLoaderIconBanner));
        mTextIconBanner = ((TextView) hasViews.internalFindViewById(R.id.mTextIconBanner));
        afterView();
    }

}
