/*
 * Subclass of HomeSelectedCollectionItemView that runs afterInject from each constructor while its
 * own notifier is current, and offers build factories that finish inflation. It registers no
 * listener on that notifier. onFinishInflate inflates nothing, because afterInject in the base
 * class already inflates the tile layout. The factory that takes a KnowledgeType is the one that
 * yields a filled tile.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alnedex.pd.entity.KnowledgeType;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeSelectedCollectionItemView_
        extends HomeSelectedCollectionItemView
        implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public HomeSelectedCollectionItemView_(Context context) {
        super(context);
        // init_ follows super(...), so afterInject runs once the base constructor is done.
        init_();
    }

    public HomeSelectedCollectionItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HomeSelectedCollectionItemView_(Context context, KnowledgeType knowledgeType) {
        super(context, knowledgeType);
        // For this constructor the base has already stored knowledgeType, so afterInject sees it
        // and fills the tile.
        init_();
    }

    public static HomeSelectedCollectionItemView build(Context context) {
        HomeSelectedCollectionItemView_ instance = new HomeSelectedCollectionItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Nothing in this class registers on this notifier, so the call changes no fields
            // here; the flag keeps it to one run.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap keeps anything registered during afterInject on this instance's notifier rather
        // than the previously current one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HomeSelectedCollectionItemView build(Context context, KnowledgeType knowledgeType) {
        HomeSelectedCollectionItemView_ instance = new HomeSelectedCollectionItemView_(context, knowledgeType);
        instance.onFinishInflate();
        // Calling onFinishInflate here marks the tile as finished before the caller adds it to a
        // parent.
        return instance;
    }

    public static HomeSelectedCollectionItemView build(Context context, AttributeSet attrs) {
        HomeSelectedCollectionItemView_ instance = new HomeSelectedCollectionItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
