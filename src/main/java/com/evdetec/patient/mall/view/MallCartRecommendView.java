/*
 * Recommendation card showing a goods image, title, price and buyer count. Once the views are
 * bound, afterViews makes the image a square half the screen wide. initData then fills the texts
 * and starts the image load.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.MallGoods;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_mall_main_card)
public class MallCartRecommendView extends RelativeLayout {

    @ViewById(R.id.image_goods_icon)
    ImageLoaderView mImageLoaderView;
    @ViewById(R.id.text_goods_title)
    TextView        mTextGoodsTitle;
    @ViewById(R.id.text_goods_sale_price)
    TextView        mTextGoodsSalePrice;
    @ViewById(R.id.text_count_buy)
    TextView        mTextContentBuy;

    public MallCartRecommendView(Context context) {
        super(context);
    }

    public MallCartRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        // Both sides use half the screen width, for example 540 by 540 on a 1080-pixel-wide
        // screen, matching the card width set by the cart footer.
        int width = CommonUtility.UIUtility.getScreenWidth(getContext()) / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        mImageLoaderView.setLayoutParams(layoutParams);
    }

    public void initData(MallGoods recommendListBean) {
        mTextGoodsTitle.setText(recommendListBean.getTitle());
        // The currency sign is wrapped in two small tags so Html.fromHtml renders it smaller than
        // the price. The price is formatted to two decimals, so 12.5 becomes 12.50.
        mTextGoodsSalePrice.setText(Html.fromHtml(CommonUtility.formatString("<small><small>￥ </small></small>", String.format("%.2f", recommendListBean.getSalePrice()))));
        // The buyer count is followed by a fixed label.
        mTextContentBuy.setText(CommonUtility.formatString(recommendListBean.getBuyCount(), "人付款"));
        mImageLoaderView.loadImage(recommendListBean.getThumbnailImage());
    }
}
