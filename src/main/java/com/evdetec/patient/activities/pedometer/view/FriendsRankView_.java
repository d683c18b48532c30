/*
 * Subclass that turns a FriendsRankView into a working row. init_ runs from the constructor: it
 * registers this object on its own notifier and injects the RequestInterceptor. onFinishInflate
 * inflates item_friends_rank into the view once and fires that notifier, which calls
 * onViewChanged. That method binds every view field by id, hooks the attention button to onClick
 * and finally runs afterViews. build creates an instance and triggers this chain.
 */
package com.evdetec.patient.activities.pedometer.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FriendsRankView_
        extends FriendsRankView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout and rebinding twice if onFinishInflate is called again,
     * for example by the framework after build.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FriendsRankView_(Context context) {
        super(context);
        init_();
    }

    public static FriendsRankView build(Context context) {
        FriendsRankView_ instance = new FriendsRankView_(context);
        // A view created in code is not inflated from XML, so Android will not call
        // onFinishInflate itself. Without this call the fields stay null and setRank would fail.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_friends_rank, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This notifier is swapped in so the registration below attaches to this instance. The
        // previous one is restored afterwards so other views being set up are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRequestInterceptor = RequestInterceptor_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view with that id.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImageFlag = (ImageView) hasViews.internalFindViewById(R.id.mImageFlag);
        mImageLoaderAvatar = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImageLoaderAvatar);
        mTextRank = (TextView) hasViews.internalFindViewById(R.id.mTextRank);
        mTextFriendName = (TextView) hasViews.internalFindViewById(R.id.mTextFriendName);
        mTextRecord = (TextView) hasViews.internalFindViewById(R.id.mTextRecord);
        mEffectBtnAttention = (EffectColorButton) hasViews.internalFindViewById(R.id.mEffectBtnAttention);

        // If the layout lacks the button, binding still completes without a click handler.
        if (mEffectBtnAttention != null) {
            mEffectBtnAttention.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FriendsRankView_.this.onClick(view);
                }
            });
        }

        // Runs last so afterViews sees every field bound.
        afterViews();
    }

}
