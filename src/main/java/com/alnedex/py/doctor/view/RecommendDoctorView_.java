/*
 * Wires up RecommendDoctorView. Each constructor calls inject, which inflates the card layout,
 * while this instance's notifier is current. The first onFinishInflate then looks up the avatar
 * and the three text views. Both build factories call onFinishInflate before returning, so an
 * instance made in code can take setDoctor at once. One inflated from XML is ready only after the
 * framework's own onFinishInflate call.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecommendDoctorView_
    extends RecommendDoctorView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the view lookup happen once only; later onFinishInflate calls go straight to the
     * superclass.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecommendDoctorView_(Context context) {
        super(context);
        init_();
    }

    public RecommendDoctorView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RecommendDoctorView build(Context context) {
        RecommendDoctorView_ instance = new RecommendDoctorView_(context);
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
        // Listener registration and inject run while this view's notifier is current, so the
        // listener ends up on that notifier. The earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static RecommendDoctorView build(Context context, AttributeSet attrs) {
        RecommendDoctorView_ instance = new RecommendDoctorView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view that setDoctor uses is bound here. setDoctor called before this point would
        // act on null fields.
        mDoctorAvatarView = ((DoctorAvatarView) hasViews.internalFindViewById(R.id.mDoctorAvatarView));
        mTextDoctorName = ((TextView) hasViews.internalFindViewById(R.id.mTextDoctorName));
        mTextDoctorTitle = ((TextView) hasViews.internalFindViewById(R.id.mTextDoctorTitle));
        mTextDescription = ((TextView) hasViews.internalFindViewById(R.id.mTextDescription));
    }
}
