/*
 * Binds the header view's child widgets once the view is built or inflated, then calls the
 * superclass's initView after the fields are set. Each constructor runs init_, which installs this
 * instance's notifier, registers the view as its listener, calls afterInject and restores the
 * previous notifier. The first onFinishInflate fires that notifier, which calls onViewChanged to
 * look the children up by id. The static build methods construct an instance and call
 * onFinishInflate themselves, for views created in code rather than from a layout.
 */
package com.evdetec.patient.medtronic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.fancycoverflow.FancyCoverFlow;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MedtronicMainHeaderView_
    extends MedtronicMainHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so the view lookup and initView run only once per instance
     * even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MedtronicMainHeaderView_(Context context) {
        super(context);
        init_();
    }

    public MedtronicMainHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MedtronicMainHeaderView build(Context context) {
        MedtronicMainHeaderView_ instance = new MedtronicMainHeaderView_(context);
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
        // Swapping in this instance's notifier makes the registration below land on it rather than
        // on whatever notifier was current; restoring the previous one afterwards leaves that
        // notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast, so asking for the wrong widget type fails only when the caller uses the
        // result.
        return ((T) findViewById(id));
    }

    public static MedtronicMainHeaderView build(Context context, AttributeSet attrs) {
        MedtronicMainHeaderView_ instance = new MedtronicMainHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id that is not among the inflated children, so a
        // missing id leaves that field null before initView runs.
        mFancyBanner = ((FancyCoverFlow) hasViews.internalFindViewById(R.id.mFancyBanner));
        mTextTitle = ((TextView) hasViews.internalFindViewById(R.id.mTextTitle));
        mEffectLinearChat = hasViews.internalFindViewById(R.id.mEffectLinearChat);
        mGridView = ((GridView) hasViews.internalFindViewById(R.id.mGridView));
        initView();
    }

}
