/*
 * Creates UserinfoComplete7Item instances. build calls a constructor and then onFinishInflate,
 * which fires this instance's notifier once and then runs the parent's onFinishInflate. No layout
 * is inflated here; any content comes from the parent's two-argument constructor.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserinfoComplete7Item_
        extends UserinfoComplete7Item
        implements HasViews {

    /**
     * Set on the first onFinishInflate so that later calls skip the notification.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserinfoComplete7Item_(Context context) {
        super(context);
        init_();
    }

    public UserinfoComplete7Item_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static UserinfoComplete7Item build(Context context) {
        UserinfoComplete7Item_ instance = new UserinfoComplete7Item_(context);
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
        // Swaps in this instance's notifier and at once restores the previous one without
        // registering a listener, so the later notification reaches no listener of this class.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static UserinfoComplete7Item build(Context context, AttributeSet attrs) {
        UserinfoComplete7Item_ instance = new UserinfoComplete7Item_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
