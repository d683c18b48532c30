/*
 * Concrete DonutsIconBanner that does the view binding. Each constructor runs init_, which makes
 * this instance's notifier the current one, registers the instance as a listener, runs inject() to
 * inflate the layout, and then restores the previous notifier. Binding happens later in
 * onFinishInflate, which notifies once and so triggers onViewChanged to fetch the four child views
 * by id. The build factories call onFinishInflate themselves, so views created in code are bound
 * before they are returned.
 */
package com.alnedex.py.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DonutsIconBanner_ extends DonutsIconBanner
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps notifyViewChanged to a single run, even if onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DonutsIconBanner_(Context context) {
        super(context);
        init_();
    }

    public DonutsIconBanner_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DonutsIconBanner build(Context context) {
        DonutsIconBanner_ instance_ = new DonutsIconBanner_(context);
        instance_.onFinishInflate();
        return instance_;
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
        // Registration goes to whichever notifier is current, so swapping it in makes this
        // listener land in this instance's notifier. Restoring it afterwards leaves any outer
        // construction's notifier untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume the inflated layout holds views of these types under these ids; a
        // mismatch throws ClassCastException.
        mImageLoaderIconBanner = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageLoaderIconBanner));
        mTextIconBanner = ((TextView) hasViews.internalFindViewById(R.id.mTextIconBanner));
        mViewFillerTop = hasViews.internalFindViewById(R.id.mViewFillerTop);
        mViewFillerBottom = hasViews.internalFindViewById(R.id.mViewFillerBottom);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's expected type decides what is returned.
        return (T) findViewById(id);
    }

    public static DonutsIconBanner build(Context context, AttributeSet attrs) {
        DonutsIconBanner_ instance_ = new DonutsIconBanner_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

}
