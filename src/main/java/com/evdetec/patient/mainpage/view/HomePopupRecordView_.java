/*
 * Subclass that inflates the record pop-up layout and connects its buttons to the
 * HomePopupRecordView handlers. Construction registers the instance as a view-changed listener.
 * The first onFinishInflate inflates the layout and sends the notification, so onViewChanged finds
 * the two record buttons and the close view by id, attaches listeners and then calls the empty
 * afterView hook. The build factories create an instance and start that first pass at once.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomePopupRecordView_ extends HomePopupRecordView implements HasViews, OnViewChangedListener {

    /**
     * Limits inflating and notifying to the first onFinishInflate call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomePopupRecordView_(Context context) {
        super(context);
        init_();
    }

    public HomePopupRecordView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static HomePopupRecordView build(Context context) {
        HomePopupRecordView_ instance = new HomePopupRecordView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this view as the root adds the layout's children to this view before
            // the views are looked up.
            inflate(getContext(), R.layout.view_home_popup_record, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this instance's notifier, which is current only between these two
        // replaceNotifier calls.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static HomePopupRecordView build(Context context, AttributeSet attrs) {
        HomePopupRecordView_ instance = new HomePopupRecordView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout is left without a listener instead of causing an error.
        View view_mFancyButtonRecord = hasViews.internalFindViewById(R.id.mFancyButtonRecord);
        View view_mFancyButtonSmart = hasViews.internalFindViewById(R.id.mFancyButtonSmart);
        View view_mClose = hasViews.internalFindViewById(R.id.mClose);
        if (view_mFancyButtonRecord != null) {
            view_mFancyButtonRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomePopupRecordView_.this.mFancyButtonRecord();
                }
            });
        }
        if (view_mFancyButtonSmart != null) {
            view_mFancyButtonSmart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomePopupRecordView_.this.mFancyButtonSmart();
                }
            });
        }
        if (view_mClose != null) {
            view_mClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HomePopupRecordView_.this.mClose();
                }
            });
        }
        // Called last, after every listener has been attached.
        afterView();
    }
}
