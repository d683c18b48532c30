/*
 * Subclass whose build methods create the left chat row and then call onFinishInflate. The parent
 * already inflates its own layout in its constructor, and this class binds no views and registers
 * no listeners. So onFinishInflate only notifies an empty notifier the first time before calling
 * super, and init_ swaps its notifier in and straight back.
 */
package com.evdetec.patient.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IssueDetailLeftView_
        extends IssueDetailLeftView
    implements HasViews
{

    /**
     * Limits the notification to the first onFinishInflate call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public IssueDetailLeftView_(Context context) {
        super(context);
        init_();
    }

    public IssueDetailLeftView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static IssueDetailLeftView build(Context context) {
        IssueDetailLeftView_ instance = new IssueDetailLeftView_(context);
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
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Nothing is registered between the two swaps, so this instance's notifier has no
        // listeners.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's target type decides where a mismatch fails.
        return ((T) findViewById(id));
    }

    public static IssueDetailLeftView build(Context context, AttributeSet attrs) {
        IssueDetailLeftView_ instance = new IssueDetailLeftView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
