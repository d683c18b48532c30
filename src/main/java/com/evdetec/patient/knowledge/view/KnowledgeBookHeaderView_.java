/*
 * Subclass of KnowledgeBookHeaderView that does its wiring at construction and inflation. Each
 * constructor runs init_, which injects ApiProcess and calls afterInject to inflate the layout.
 * The first onFinishInflate call then binds the child views, hooks the search click and runs
 * afterView. The build methods call onFinishInflate themselves for views created in code, and
 * alreadyInflated_ keeps the binding from running twice.
 */
package com.evdetec.patient.knowledge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.net.ApiProcess_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KnowledgeBookHeaderView_
        extends KnowledgeBookHeaderView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KnowledgeBookHeaderView_(Context context) {
        super(context);
        init_();
    }

    public KnowledgeBookHeaderView_(Context context, AttributeSet attr) {
        super(context, attr);
        init_();
    }

    public static KnowledgeBookHeaderView build(Context context) {
        KnowledgeBookHeaderView_ instance = new KnowledgeBookHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static KnowledgeBookHeaderView build(Context context, AttributeSet attrs) {
        KnowledgeBookHeaderView_ instance = new KnowledgeBookHeaderView_(context, attrs);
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
        // This view's own notifier is swapped in only while injection runs, and the previous one
        // is put back afterwards, so registering this listener leaves any other view's notifier
        // untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApiProcess = ApiProcess_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayoutContainer = (LinearLayout) hasViews.internalFindViewById(R.id.mLayoutContainer);
        View view_mLinearSearch = hasViews.internalFindViewById(R.id.mLinearSearch);
        // If the layout has no search view, the click hook is skipped instead of failing.
        if (view_mLinearSearch != null) {
            view_mLinearSearch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    KnowledgeBookHeaderView_.this.mLinearSearch();
                }
            });
        }
        // afterView runs last so that mLayoutContainer is already bound when the request's result
        // adds cells.
        afterView();
    }
}
