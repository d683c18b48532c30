/*
 * Binds the views of MallSureCodHeader. The constructor registers this instance with its own
 * view-change notifier. The first onFinishInflate inflates view_mall_sure_cod_head and fires that
 * notifier. onViewChanged then fills the inherited view fields and points the three buttons at the
 * inherited onClick(View). build constructs the header and finishes inflation in one step, so the
 * fields are ready before initDate is called.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MallSureCodHeader_
        extends MallSureCodHeader
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a second call, for example from the framework, does
     * not add the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallSureCodHeader_(Context context) {
        super(context);
        init_();
    }

    public static MallSureCodHeader build(Context context) {
        MallSureCodHeader_ instance = new MallSureCodHeader_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_mall_sure_cod_head, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored right after registering, so only this instance's
        // notifier holds the listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * The body of this method is generated in order to delegate the
     * multiple onViewChanged listeners.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // These assignments must happen before MallSureCodHeader.initDate, which writes to the
        // text views and the button without null checks.
        mTextPayWay = ((TextView) hasViews.internalFindViewById(R.id.mTextPayWay));
        mTextPrice = ((TextView) hasViews.internalFindViewById(R.id.mTextPrice));
        mBtnChatOrBack = ((EffectColorButton) hasViews.internalFindViewById(R.id.mBtnChatOrBack));
        mBtnBack = ((EffectColorButton) hasViews.internalFindViewById(R.id.mBtnBack));
        View view_mBtnCheckOrder = hasViews.internalFindViewById(R.id.mBtnCheckOrder);
        // The check-order button is not kept in a field and is only given a listener; any button
        // the layout lacks is skipped.
        if (mBtnChatOrBack != null) {
            mBtnChatOrBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MallSureCodHeader_.this.onClick(view);
                }
            });
        }
        if (view_mBtnCheckOrder != null) {
            view_mBtnCheckOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MallSureCodHeader_.this.onClick(view);
                }
            });
        }
        if (mBtnBack != null) {
            mBtnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MallSureCodHeader_.this.onClick(view);
                }
            });
        }
    }

}
