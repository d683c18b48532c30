/*
 * Concrete VoiceView that binds its views. The constructors run init_, which makes this instance's
 * notifier current, registers it, inflates through afterInject(), and then restores the previous
 * notifier. onFinishInflate notifies once, which triggers onViewChanged to fetch the child views,
 * connect the root click to mRootView(), and finally call initAfterView. The build factories call
 * onFinishInflate directly, so instances made in code are ready on return.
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

public final class VoiceView_ extends VoiceView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures binding and click wiring happen only once, even when onFinishInflate runs twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VoiceView_(Context context) {
        super(context);
        init_();
    }

    public VoiceView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static VoiceView build(Context context) {
        VoiceView_ instance_ = new VoiceView_(context);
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
        // Registration targets the current notifier, so this swap routes it to this instance's own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mVoice = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mVoice));
        mTextSecond = ((TextView) hasViews.internalFindViewById(R.id.mTextSecond));
        mRootView = hasViews.internalFindViewById(R.id.mRootView);
        // The click is wired only if the layout actually contains mRootView.
        if (mRootView != null) {
            mRootView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    VoiceView_.this.mRootView();
                }
            });
        }
        // Runs only after every field above has been assigned.
        initAfterView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the caller's expected type decides the result.
        return (T) findViewById(id);
    }

    public static VoiceView build(Context context, AttributeSet attrs) {
        VoiceView_ instance_ = new VoiceView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

}
