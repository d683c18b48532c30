/*
 * Builds a DoctorPopWindowView whose close button and grid fields are filled in from its own view
 * tree. Each constructor runs init_, which calls inject while this instance's notifier is current.
 * The first onFinishInflate then fires that notifier, and onViewChanged looks up both views. The
 * build factories call onFinishInflate themselves, so an instance made in code has its fields
 * bound before it is returned.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DoctorPopWindowView_
    extends DoctorPopWindowView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the one-time lookup. A second onFinishInflate call still reaches the superclass but
     * does not fire the notifier again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DoctorPopWindowView_(Context context) {
        super(context);
        init_();
    }

    public DoctorPopWindowView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DoctorPopWindowView build(Context context) {
        DoctorPopWindowView_ instance = new DoctorPopWindowView_(context);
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
        // The notifier swap wraps both the registration and inject, so this view's listener lands
        // on its own notifier. The earlier notifier is put back afterwards, so any other views
        // being set up are left as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static DoctorPopWindowView build(Context context, AttributeSet attrs) {
        DoctorPopWindowView_ instance = new DoctorPopWindowView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only binds fields and runs no follow-up setup, so both views are usable only after
        // onFinishInflate has run once.
        mBtnClose = ((EffectColorButton) hasViews.internalFindViewById(R.id.mBtnClose));
        mGridView = ((GridView) hasViews.internalFindViewById(R.id.mGridView));
    }
}
