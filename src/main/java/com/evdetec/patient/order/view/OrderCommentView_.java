/*
 * Subclass that adds the build entry points and HasViews lookup for OrderCommentView. Unlike
 * GoodsItemView_, it neither inflates a layout nor registers a listener, since OrderCommentView
 * inflates and finds its own views in its constructors. onFinishInflate only notifies, once,
 * guarded by alreadyInflated_.
 */
package com.evdetec.patient.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderCommentView_
    extends OrderCommentView
    implements HasViews
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderCommentView_(Context context) {
        super(context);
        init_();
    }

    public OrderCommentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static OrderCommentView build(Context context) {
        OrderCommentView_ instance = new OrderCommentView_(context);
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
        // Replaces and immediately restores the notifier without registering anything, so
        // onViewChangedNotifier_ has no listeners and its notify call does nothing here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static OrderCommentView build(Context context, AttributeSet attrs) {
        OrderCommentView_ instance = new OrderCommentView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
