/*
 * Generated subclass that completes CollectionView. The constructors run init_, which injects the
 * RequestInterceptor, calls afterInject to inflate the layout, and registers this view with its
 * own notifier. The first onFinishInflate makes the notifier call onViewChanged, which looks up
 * the four child views, attaches tap and long-press handlers to the root view, and calls
 * initAfterView. The build factories call onFinishInflate themselves, so instances created in code
 * are bound as well.
 */
package com.alnedex.py.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.view.emoji.EmojiconTextView;
import com.alnedex.py.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CollectionView_
    extends CollectionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Limits view lookup and listener binding to a single pass per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CollectionView_(Context context) {
        super(context);
        init_();
    }

    public CollectionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CollectionView build(Context context) {
        CollectionView_ instance = new CollectionView_(context);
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
        // The static notifier is swapped for this instance's one so that the registration below
        // lands on it, then restored so that other views being built are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mRequestInterceptor = RequestInterceptor_.getInstance_(getContext());
        // Inflation happens here, before onViewChanged, so the ids looked up later exist.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static CollectionView build(Context context, AttributeSet attrs) {
        CollectionView_ instance = new CollectionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTextTitle = ((EmojiconTextView) hasViews.internalFindViewById(R.id.mTextTitle));
        mTextDate = ((TextView) hasViews.internalFindViewById(R.id.mTextDate));
        mImg = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImg));
        mVoiceView = ((VoiceView) hasViews.internalFindViewById(R.id.mVoiceView));
        // Tap and long-press handlers are attached only if the layout contains a view with id
        // mRootView.
        View view_mRootView = hasViews.internalFindViewById(R.id.mRootView);
        if (view_mRootView!= null) {
            view_mRootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CollectionView_.this.mRootView();
                }
            });
            view_mRootView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CollectionView_.this.mRootView(view);
                    // Returning true consumes the long press, so no regular click follows it.
                    return true;
                }
            });
        }
        // Runs after all fields are assigned, so initAfterView can use mVoiceView.
        initAfterView();
    }

}
