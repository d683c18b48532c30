/*
 * Subclass of HomePlanDrugView that adds the build factories and one-time onFinishInflate
 * bookkeeping. It inflates no layout and binds no fields, because the base class's init does the
 * inflating. init_ registers nothing on the notifier, so firing it in onFinishInflate reaches no
 * listener.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomePlanDrugView_
        extends HomePlanDrugView
        implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomePlanDrugView_(Context context) {
        super(context);
        init_();
    }

    public HomePlanDrugView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Goes through the one-argument constructor, whose base init inflates the layout and sets the
     * click listener.
     */
    public static HomePlanDrugView build(Context context) {
        HomePlanDrugView_ instance = new HomePlanDrugView_(context);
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

    /**
     * The notifier is swapped in and restored immediately, with nothing registered in between.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Goes through the two-argument constructor, which skips the base init, so the result has no
     * layout unless init is called.
     */
    public static HomePlanDrugView build(Context context, AttributeSet attrs) {
        HomePlanDrugView_ instance = new HomePlanDrugView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
