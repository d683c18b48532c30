/*
 * Subclass of MallHotSearchView that inflates view_mall_hot_search into itself, finds the
 * hot-search button and routes its clicks to onClick. The constructors register the view with a
 * private OnViewChangedNotifier. The first onFinishInflate inflates the layout and fires that
 * notifier, which runs onViewChanged. Both build methods call onFinishInflate before returning, so
 * the button is bound before setData is called on a view made in code.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallHotSearchView_
        extends MallHotSearchView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation and binding to one pass per instance, however many times onFinishInflate
     * runs.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallHotSearchView_(Context context) {
        super(context);
        init_();
    }

    public MallHotSearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MallHotSearchView build(Context context) {
        MallHotSearchView_ instance = new MallHotSearchView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mall_hot_search, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current just long enough to register the view on it, then
        // restores the previous notifier so other views being set up are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static MallHotSearchView build(Context context, AttributeSet attrs) {
        MallHotSearchView_ instance = new MallHotSearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mEffectButtonHotSearch = ((EffectColorButton) hasViews.internalFindViewById(R.id.mEffectButtonHotSearch));
        // The click listener is attached only when the layout actually contains the button. The
        // anonymous listener forwards to the superclass onClick, which reads the tag and text set
        // by setData.
        if (mEffectButtonHotSearch != null) {
            mEffectButtonHotSearch.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    MallHotSearchView_.this.onClick(view);
                }
            });
        }
    }

}
