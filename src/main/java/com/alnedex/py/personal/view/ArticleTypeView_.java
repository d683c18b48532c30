/*
 * Subclass that drives ArticleTypeView's setup. Each constructor calls init_, which runs inject
 * while this view's notifier is installed. onFinishInflate fires that notifier once. The static
 * build methods construct the view and call onFinishInflate themselves, because a view created in
 * code is not finished by an inflater.
 */
package com.alnedex.py.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArticleTypeView_
        extends ArticleTypeView
        implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ArticleTypeView_(Context context) {
        super(context);
        init_();
    }

    public ArticleTypeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ArticleTypeView build(Context context) {
        ArticleTypeView_ instance = new ArticleTypeView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ArticleTypeView build(Context context, AttributeSet attrs) {
        ArticleTypeView_ instance = new ArticleTypeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the notification to one time even if onFinishInflate is reached more
        // than once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier only for the duration of inject and then restores the
        // previous one, leaving the shared notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        inject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
