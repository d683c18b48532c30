/*
 * One recommended-goods tile: image, title and price, where tapping the tile opens the goods
 * detail screen. setData fills the three views and installs the click listener. The listener reads
 * the stored goods when the click happens, so the most recent setData decides which item opens.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.MallGoods;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup (R.layout.view_mall_recommend_item)
public class MallRecommendItemView extends LinearLayout {

    @ViewById
    ImageLoaderView mImageGoodsIcon;

    @ViewById
    TextView mTextGoodsTitle;

    @ViewById
    TextView mTextGoodsSalePrice;

    private MallGoods mMallGoods;

    public MallRecommendItemView(Context context) {
        super(context);
    }

    public MallRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void initView() {
    }

    /**
     * 显示商品数据，点击跳转商品详情
     * @param mallGood
     */
    public void setData(MallGoods mallGood) {
        // mallGood must not be null, because its getters are called right after this.
        mMallGoods = mallGood;
        mImageGoodsIcon.loadImage(mallGood.getThumbnailImage());
        mTextGoodsTitle.setText(mallGood.getTitle());
        // The price is formatted with two decimals in the default locale, so 12.5 becomes "12.50".
        // It is combined with the small currency-prefix markup through formatString and rendered
        // as HTML.
        mTextGoodsSalePrice.setText(Html.fromHtml(CommonUtility.formatString("<small><small>￥ </small></small>", String.format("%.2f", mallGood.getSalePrice()))));

        // Each call replaces the previous click listener on the tile.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MallDetailActivity_.intent(getContext()).mMallGoods(mMallGoods).start();
            }
        });
    }
}
