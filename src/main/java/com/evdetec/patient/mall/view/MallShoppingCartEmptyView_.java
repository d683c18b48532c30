/*
 * Builds the empty shopping-cart button view. Construction registers this object with its own
 * view-change notifier. The first onFinishInflate inflates btn_mall_shopping_cart_empty into this
 * layout and fires that notifier. The notifier calls onViewChanged, which finds the button and
 * sends its clicks to the inherited onClick(View). The build methods construct the view and call
 * onFinishInflate in one step, so views created in code match views inflated from XML.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallShoppingCartEmptyView_
        extends MallShoppingCartEmptyView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice, because onFinishInflate can be reached from build
     * and also from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallShoppingCartEmptyView_(Context context) {
        super(context);
        init_();
    }

    public MallShoppingCartEmptyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MallShoppingCartEmptyView build(Context context) {
        MallShoppingCartEmptyView_ instance = new MallShoppingCartEmptyView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.btn_mall_shopping_cart_empty, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in only while registering, then the previous one is
        // put back, so the listener attaches to this notifier and not to whichever notifier was
        // current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static MallShoppingCartEmptyView build(Context context, AttributeSet attrs) {
        MallShoppingCartEmptyView_ instance = new MallShoppingCartEmptyView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_mBtnShoppingCartEmpty = hasViews.internalFindViewById(R.id.mBtnShoppingCartEmpty);
        // If the layout has no such button, no listener is set and its clicks are not routed.
        if (view_mBtnShoppingCartEmpty != null) {
            view_mBtnShoppingCartEmpty.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    MallShoppingCartEmptyView_.this.onClick(view);
                }
            });
        }
    }

}
