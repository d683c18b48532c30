/*
 * Subclass that carries out what the AndroidAnnotations annotations on GoodsItemView ask for: it
 * inflates view_goods_item and binds the fields. The constructors register this object as the
 * listener on its own OnViewChangedNotifier. onFinishInflate then inflates once and notifies,
 * which runs onViewChanged to look up each view by id and attach the plus/minus click handlers
 * that forward to GoodsItemView.onClick. The static build methods call onFinishInflate themselves,
 * because a view created in code gets no such call from inflation.
 */
package com.evdetec.patient.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.common.widget.image.ImageLoaderView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoodsItemView_
    extends GoodsItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second onFinishInflate, from build and again from the framework, from inflating and
     * binding twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GoodsItemView_(Context context) {
        super(context);
        init_();
    }

    public GoodsItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static GoodsItemView build(Context context) {
        GoodsItemView_ instance = new GoodsItemView_(context);
        // Without this call, a view built in code would keep every bound field null until
        // something else called onFinishInflate.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view, so the layout's views become its children and findViewById
            // can reach them.
            inflate(getContext(), R.layout.view_goods_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, including repeat calls.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier just long enough to register with it, then restores the
        // previous one, so the registration lands only on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type surfaces as a ClassCastException at
        // the caller's own cast.
        return ((T)findViewById(id));
    }

    public static GoodsItemView build(Context context, AttributeSet attrs) {
        GoodsItemView_ instance = new GoodsItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTextGoodsDescription = ((TextView) hasViews.internalFindViewById(R.id.text_goods_description));
        mTextGoodsMarketPrice = ((TextView) hasViews.internalFindViewById(R.id.text_goods_market_price));
        mTextGoodsSalePrice = ((TextView) hasViews.internalFindViewById(R.id.text_goods_sale_price));
        mTextGoodsTitle = ((TextView) hasViews.internalFindViewById(R.id.text_goods_title));
        mImageGoodsIcon = ((ImageLoaderView) hasViews.internalFindViewById(R.id.image_goods_icon));
        mEditNumber = ((EditText) hasViews.internalFindViewById(R.id.mEditNumber));
        mImageAdd = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageAdd));
        mImageMinus = ((ImageLoaderView) hasViews.internalFindViewById(R.id.mImageMinus));
        mEffectLayoutAdd = ((EffectColorLinearLayout) hasViews.internalFindViewById(R.id.mEffectLayoutAdd));
        mLine = ((View) hasViews.internalFindViewById(R.id.view_line));
        mViewLine1 = ((View) hasViews.internalFindViewById(R.id.mViewLine1));
        mViewLine2 = ((View) hasViews.internalFindViewById(R.id.mViewLine2));
        // Handlers are attached only when the layout contains the view; a missing id leaves the
        // field null and the button without click handling.
        if (mImageAdd!= null) {
            mImageAdd.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    GoodsItemView_.this.onClick(view);
                }
            }
            );
        }
        if (mImageMinus!= null) {
            mImageMinus.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    GoodsItemView_.this.onClick(view);
                }
            }
            );
        }
    }

}
