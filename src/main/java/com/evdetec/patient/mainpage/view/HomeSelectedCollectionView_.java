/*
 * Subclass of HomeSelectedCollectionView that follows the same sequence as the other view
 * subclasses here. The constructors register this object with its own notifier and set
 * mApiProcess. The first onFinishInflate inflates the layout into this view and fires the
 * notifier. onViewChanged then binds the container and header, wires the header click and calls
 * afterView, which loads the tiles.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.net.ApiProcess_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeSelectedCollectionView_
        extends HomeSelectedCollectionView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Ensures the layout is inflated and onViewChanged runs at most once, whether onFinishInflate
     * comes from XML inflation or a build factory.
     */
    private boolean alreadyInflated_ = false;

    public HomeSelectedCollectionView_(Context context) {
        super(context);
        init_();
    }

    public HomeSelectedCollectionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static HomeSelectedCollectionView build(Context context) {
        HomeSelectedCollectionView_ instance = new HomeSelectedCollectionView_(context);
        // Without this call a view created in code would never inflate its layout or start the
        // request.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_home_selected_collection, this);
            // The notifier fires only after inflation, so the lookups in onViewChanged find the
            // children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // mApiProcess must be set before afterView, since getData uses it immediately.
        mApiProcess = ApiProcess_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HomeSelectedCollectionView build(Context context, AttributeSet attrs) {
        HomeSelectedCollectionView_ instance = new HomeSelectedCollectionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mLinearContainer is bound here so the success callback from getData has a container to
        // fill.
        this.mLinearContainer = (LinearLayout) hasViews.internalFindViewById(R.id.mLinearContainer);
        this.mHomeCardTitleView = (HomeCardTitleView) hasViews.internalFindViewById(R.id.mHomeCardTitleView);
        // Only the header is wired here; tiles are wired by the base class when they are added.
        if (mHomeCardTitleView != null) {
            mHomeCardTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeSelectedCollectionView_.this.onClick(view);
                }
            });
        }
        // afterView runs after both fields are bound, because it configures the header and starts
        // getData.
        afterView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // The search starts at this view and covers the children inflated in onFinishInflate.
        return (T) findViewById(id);
    }
}
