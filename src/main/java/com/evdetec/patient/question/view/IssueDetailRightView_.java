/*
 * Builds the right chat row in code: build constructs the view, whose parent constructor has
 * already inflated view_issue_detail_right, and then calls onFinishInflate. No views are bound and
 * no listener is registered, so the first onFinishInflate only notifies an empty notifier before
 * the super call. init_ restores the previous notifier straight after swapping its own in.
 */
package com.evdetec.patient.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IssueDetailRightView_
        extends IssueDetailRightView
    implements HasViews
{

    /**
     * Set on the first onFinishInflate call, so later calls skip the notification and only run
     * super.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public IssueDetailRightView_(Context context) {
        super(context);
        init_();
    }

    public IssueDetailRightView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static IssueDetailRightView build(Context context) {
        IssueDetailRightView_ instance = new IssueDetailRightView_(context);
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
        // The notifier is restored with no listener added in between, so notifyViewChanged has
        // nothing to call.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong type surfaces as ClassCastException at the caller's assignment.
        return ((T) findViewById(id));
    }

    public static IssueDetailRightView build(Context context, AttributeSet attrs) {
        IssueDetailRightView_ instance = new IssueDetailRightView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
