/*
 * Subclass that inflates item_food into the view itself and binds its three child views. Both
 * constructors register the instance as a listener on its own notifier. build then calls
 * onFinishInflate, which inflates the layout once and notifies the listeners. onViewChanged looks
 * up the children by id and assigns them to the parent's fields. Until that happens the fields
 * stay null, so the setContent methods need an inflated instance.
 */
package com.evdetec.patient.knowledge.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KnowledgeBookSearchView_ extends KnowledgeBookSearchView implements HasViews, OnViewChangedListener {
    /**
     * Guards against inflating twice when onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KnowledgeBookSearchView_(Context context) {
        super(context);
        init_();
    }

    public KnowledgeBookSearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static KnowledgeBookSearchView build(Context context) {
        KnowledgeBookSearchView_ instance = new KnowledgeBookSearchView_(context);
        // A view created in code gets no framework inflation callback, so build triggers inflation
        // itself.
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            // The layout must be inflated before the notify call, because onViewChanged looks up
            // its children by id.
            inflate(getContext(), R.layout.item_food, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this view's notifier the current one so registration lands on it, then
        // restores the previous notifier for any enclosing component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static KnowledgeBookSearchView build(Context context, AttributeSet attrs) {
        KnowledgeBookSearchView_ instance = new KnowledgeBookSearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, which delegates to findViewById on this
        // view.
        this.mImgFoodIcon = (ImageLoaderView) hasViews.internalFindViewById(R.id.mImgFoodIcon);
        this.mTextFoodName = (TextView) hasViews.internalFindViewById(R.id.mTextFoodName);
        this.mTextFoodSubContent = (TextView) hasViews.internalFindViewById(R.id.mTextFoodSubContent);
    }

    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
