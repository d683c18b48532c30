/*
 * Shows one order line item: a thumbnail, the goods name, the price actually paid and the
 * quantity, all taken from a GoodsServiceDetail. Both constructors inflate the layout into this
 * RelativeLayout and cache its child views in initView. After that, setData can fill the views at
 * any time. A null detail leaves the views as they were.
 */
package com.evdetec.patient.order.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.pay.entity.GoodsServiceDetail;

import org.androidannotations.annotations.EView;

@EView
public class OrderGoodsView extends RelativeLayout {

    ImageLoaderView mImgOrder;
    TextView mTextGoodsName, mTextActualPaymentTips, mTextActualPayment, mTextOriginalPrice, mTextCount;


    public OrderGoodsView(Context context) {
        super(context);
        initView();
    }

    public OrderGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * This must run before setData, because setData uses every cached field. The setFlags call
     * replaces the paint's existing flags with only strike-through and anti-aliasing.
     */
    void initView() {
        CommonUtility.UIUtility.inflate(R.layout.view_order_goods, this);
        mImgOrder = (ImageLoaderView) findViewById(R.id.mImgOrder);
        mTextGoodsName = (TextView) findViewById(R.id.mTextGoodsName);
        mTextActualPaymentTips = (TextView) findViewById(R.id.mTextActualPaymentTips);
        mTextActualPayment = (TextView) findViewById(R.id.mTextActualPayment);
        mTextOriginalPrice = (TextView) findViewById(R.id.mTextOriginalPrice);
        mTextOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTextCount = (TextView) findViewById(R.id.mTextCount);
    }

    public void setData(GoodsServiceDetail goodsServiceDetail, int status) {
        if (!CommonUtility.Utility.isNull(goodsServiceDetail)) {
            mImgOrder.loadImage(goodsServiceDetail.getThumbnailImage());
            mTextGoodsName.setText(goodsServiceDetail.getGoodsName());
            // A status of 0 shows the "actual payment" tip label, and any other status hides it.
            if (status == 0) {
                mTextActualPaymentTips.setVisibility(VISIBLE);
            } else {
                mTextActualPaymentTips.setVisibility(GONE);
            }
            // getRealPrice is divided by 100 as a double and formatted to two decimals, so 1999 is
            // shown as 19.99.
            mTextActualPayment.setText(CommonUtility.formatString(String.format("%.2f", goodsServiceDetail.getRealPrice() / 100D)));
            mTextOriginalPrice.setText("");
            // The count label is built by passing the prefix x, the goods number and a unit suffix
            // to formatString.
            mTextCount.setText(CommonUtility.formatString("x", goodsServiceDetail.getGoodsNumber(), "件"));
        }
    }
}
