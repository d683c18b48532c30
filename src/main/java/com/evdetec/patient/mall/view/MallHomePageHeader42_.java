/*
 * Subclass of MallHomePageHeader42 that inflates view_mall_homepage_header42 into itself, finds
 * the notification layout, the notification text and the banner container, and then runs
 * afterViews. Each constructor registers the view with its own OnViewChangedNotifier. The first
 * onFinishInflate inflates the layout and fires that notifier, which calls onViewChanged to assign
 * the fields. The static build methods call onFinishInflate themselves, so a header built in code
 * is inflated and bound before it is returned.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.views.CustomTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallHomePageHeader42_
        extends MallHomePageHeader42
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the layout is inflated and bound only once per instance,
     * even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallHomePageHeader42_(Context context) {
        super(context);
        init_();
    }

    public MallHomePageHeader42_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MallHomePageHeader42 build(Context context) {
        MallHomePageHeader42_ instance = new MallHomePageHeader42_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mall_homepage_header42, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call attaches to whichever notifier is current. This view's notifier
        // is swapped in for that call, and the previous one is put back so any registration
        // already in progress keeps its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static MallHomePageHeader42 build(Context context, AttributeSet attrs) {
        MallHomePageHeader42_ instance = new MallHomePageHeader42_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the widget type in the layout. All three fields are assigned before
        // afterViews runs, so afterViews can use them.
        mLayoutNotification = ((LinearLayout) hasViews.internalFindViewById(R.id.mLayoutNotification));
        mTextNotification = ((CustomTextView) hasViews.internalFindViewById(R.id.mTextNotification));
        mLinearBanners = ((LinearLayout) hasViews.internalFindViewById(R.id.mLinearBanners));
        afterViews();
    }

}
