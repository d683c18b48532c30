/*
 * Subclass of HomeEveryOneSpeakView that injects mApiProcess, inflates the layout into itself and
 * binds views and clicks. Each constructor runs init_, which registers this object with its own
 * notifier and sets mApiProcess. The first onFinishInflate inflates the layout and fires the
 * notifier, so onViewChanged binds the fields, wires both click targets and calls afterView, which
 * starts the request. The build factories call onFinishInflate themselves for views created in
 * code.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeEveryOneSpeakView_
        extends HomeEveryOneSpeakView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards onFinishInflate so the layout is inflated and bound at most once per instance.
     */
    private boolean alreadyInflated_ = false;

    public HomeEveryOneSpeakView_(Context context) {
        super(context);
        init_();
    }

    public HomeEveryOneSpeakView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static HomeEveryOneSpeakView build(Context context) {
        HomeEveryOneSpeakView_ instance = new HomeEveryOneSpeakView_(context);
        // A constructor call alone does not reach onFinishInflate, so without this call the fields
        // would stay null and no request would start.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's children are added under this LinearLayout, which is why the views can
            // be found from this view.
            inflate(getContext(), R.layout.view_home_every_one_speek, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super.onFinishInflate runs on every call, including guarded repeats.
        super.onFinishInflate();
    }

    private void init_() {
        // With the swap in place, registerOnViewChangedListener adds this object to
        // onViewChangedNotifier_; the previous notifier is restored before init_ returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // mApiProcess is set in the constructor, before onFinishInflate can reach afterView and
        // getData.
        mApiProcess = ApiProcess_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HomeEveryOneSpeakView build(Context context, AttributeSet attrs) {
        HomeEveryOneSpeakView_ instance = new HomeEveryOneSpeakView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mHomeCardTitleView = (HomeCardTitleView) hasViews.internalFindViewById(R.id.mHomeCardTitleView);
        this.mImageBackground = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageBackground);
        this.mTextTitle = (TextView) hasViews.internalFindViewById(R.id.mTextTitle);
        this.mTextDesc = (TextView) hasViews.internalFindViewById(R.id.mTextDesc);
        // The container is looked up only to attach its click listener and is not stored.
        View view_mLayoutContainer = hasViews.internalFindViewById(R.id.mLayoutContainer);
        if (mHomeCardTitleView != null) {
            mHomeCardTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeEveryOneSpeakView_.this.onClick(view);
                }
            });
        }
        if (view_mLayoutContainer != null) {
            view_mLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeEveryOneSpeakView_.this.onClick(view);
                }
            });
        }
        // afterView comes last because it reads mHomeCardTitleView and mImageBackground and then
        // calls getData.
        afterView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
