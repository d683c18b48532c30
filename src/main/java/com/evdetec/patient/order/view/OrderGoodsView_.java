/*
 * Subclass of OrderGoodsView that plugs into the AndroidAnnotations view API. Each static build
 * method constructs an instance and calls onFinishInflate at once, so a view created in code gets
 * the same view-changed notification as one inflated from XML. The alreadyInflated_ flag limits
 * that notification to one run per instance.
 */
package com.evdetec.patient.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderGoodsView_
    extends OrderGoodsView
    implements HasViews
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderGoodsView_(Context context) {
        super(context);
        init_();
    }

    public OrderGoodsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static OrderGoodsView build(Context context) {
        OrderGoodsView_ instance = new OrderGoodsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The flag makes sure listeners are notified only once when onFinishInflate is called from
     * both build and the layout inflater. The superclass call still runs every time.
     */
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static OrderGoodsView build(Context context, AttributeSet attrs) {
        OrderGoodsView_ instance = new OrderGoodsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
