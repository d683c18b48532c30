/*
 * Subclass that inflates the advertisement layout and binds it to HomePopupAdvertisementView. Each
 * constructor registers the instance as a view-changed listener. The first onFinishInflate
 * inflates the layout and sends the notification, so onViewChanged finds the image and close
 * views, attaches click listeners that call the parent's handlers and calls afterView. The build
 * factories construct an instance and trigger that first pass at once, so the banner given to the
 * constructor is set before afterView reads it.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.mainpage.i.ViewClickCallback;
import com.alnedex.common.widget.roundedimageview.RoundedImageView;
import com.alnedex.pd.entity.Banner;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomePopupAdvertisementView_ extends HomePopupAdvertisementView implements HasViews, OnViewChangedListener {

    /**
     * Limits inflating and notifying to the first onFinishInflate call; later calls go straight to
     * the parent.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomePopupAdvertisementView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HomePopupAdvertisementView_(Context context, Banner banner) {
        super(context, banner);
        init_();
    }

    public HomePopupAdvertisementView_(Context context, Banner banner, ViewClickCallback viewClickCallback) {
        super(context, banner, viewClickCallback);
        init_();
    }

    public static HomePopupAdvertisementView build(Context context, Banner banner) {
        HomePopupAdvertisementView_ instance = new HomePopupAdvertisementView_(context, banner);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this view as the root adds the layout's children to this view.
            inflate(getContext(), R.layout.view_home_popup_advertisement, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register this view on it,
        // then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static HomePopupAdvertisementView build(Context context, Banner banner, ViewClickCallback viewClickCallback) {
        HomePopupAdvertisementView_ instance = new HomePopupAdvertisementView_(context, banner, viewClickCallback);
        instance.onFinishInflate();
        return instance;
    }

    public static HomePopupAdvertisementView build(Context context, AttributeSet attrs) {
        HomePopupAdvertisementView_ instance = new HomePopupAdvertisementView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup by id may find nothing, so the null checks skip attaching a listener instead
        // of throwing.
        mRoundedImageView = hasViews.internalFindViewById(R.id.mRoundedImageView);
        View view_mClose = hasViews.internalFindViewById(R.id.mClose);
        if (mRoundedImageView != null) {
            mRoundedImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomePopupAdvertisementView_.this.mRoundedImageView();
                }
            });
        }
        if (view_mClose != null) {
            view_mClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomePopupAdvertisementView_.this.mClose();
                }
            });
        }
        // Runs after the lookups, so mRoundedImageView is already set when the image is loaded
        // into it.
        afterView();
    }
}
