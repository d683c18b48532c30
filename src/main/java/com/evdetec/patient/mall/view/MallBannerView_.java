/*
 * Concrete subclass that performs the layout inflation and view binding that MallBannerView relies
 * on. Each constructor registers the instance as a listener on its own notifier. onFinishInflate
 * inflates view_mall_banner into the view once and fires that notifier, which calls onViewChanged
 * to look up the pager and the counter by id and then run afterViews. The build methods create an
 * instance and call onFinishInflate at once, for use from code rather than from XML.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallBannerView_
        extends MallBannerView
        implements HasViews, OnViewChangedListener {


    /**
     * Guards onFinishInflate so that the layout is inflated and the fields are bound only once,
     * even if it runs both from build and from the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallBannerView_(Context context) {
        super(context);
        init_();
    }

    public MallBannerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MallBannerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static MallBannerView build(Context context) {
        MallBannerView_ instance = new MallBannerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mall_banner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in as the current one just long enough to register this
        // view, then restores the previous notifier so other views being set up are unaffected.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T at the call site fails with ClassCastException where the
        // result is used, not here.
        return (T) findViewById(id);
    }

    /**
     * A convenience builder for creating MallBannerView_ instances in code.
     */
    public static MallBannerView build(Context context, AttributeSet attrs) {
        MallBannerView_ instance = new MallBannerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * A convenience builder for creating MallBannerView_ instances in code.
     */
    public static MallBannerView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MallBannerView_ instance = new MallBannerView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mMallBannerViewPager = (ViewPager) hasViews.internalFindViewById(R.id.mMallBannerViewPager);
        mTextCount = (TextView) hasViews.internalFindViewById(R.id.mTextCount);
        // afterViews runs only after both fields are assigned, matching the @AfterViews contract
        // on the parent method.
        afterViews();
    }

}
