/*
 * Shows mall goods as cards, each with a square thumbnail, a title, a sale price and a count of
 * paying buyers. Creating a row view inflates the card layout, sizes the image to half of the
 * screen width left after a fixed gap, and caches the views. Binding then fills those views from
 * one MallGoods.
 */
package com.evdetec.patient.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.MallGoods;

public class MallGridViewAdapter extends TRecyclerAdapter<MallGoods> {

    public MallGridViewAdapter(Context context) {
        super(context, ViewHolderMallGrid.class);
    }

    public class ViewHolderMallGrid extends ViewHolderObj {
        ImageLoaderView mImageLoaderView;
        private TextView mTextGoodsTitle;
        private TextView mTextGoodsSalePrice;
        private TextView mTextContentBuy;

        /**
         * Read once when each holder is constructed, from the outer adapter's context, and
         * subtracted from the screen width before it is halved.
         */
        private int mSpace = _context.getResources().getDimensionPixelSize(R.dimen.size_dp_22);

        public ViewHolderMallGrid() {
            super();
        }

        @Override
        protected void populateItemView(RecyclerView.ViewHolder pHolder, MallGoods mallGoods, int pPosition) {
            mTextGoodsTitle.setText(mallGoods.getTitle());
            // The yen sign sits inside two small tags so it renders smaller than the amount, which
            // always has two decimals, so 12.5 shows as 12.50.
            mTextGoodsSalePrice.setText(Html.fromHtml(CommonUtility.formatString("<small><small>￥ </small></small>", String.format("%.2f", mallGoods.getSalePrice()))));
            mTextContentBuy.setText(CommonUtility.formatString(mallGoods.getBuyCount(), "人付款"));
            mImageLoaderView.loadImage(mallGoods.getThumbnailImage());
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup pParent, int pViewType) {
            View convertView = mInflater.inflate(R.layout.view_mall_main_card, null);
            // Halving what is left gives two columns: on a 1080-pixel screen with a 66-pixel gap
            // each image is (1080 - 66) / 2 = 507 pixels, and integer division drops any odd
            // remainder.
            int width = (CommonUtility.UIUtility.getScreenWidth(_context) - mSpace) / 2;
            // These new params replace any the layout file set on the image, so the image is width
            // by width whatever its XML size.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            mImageLoaderView = (ImageLoaderView) convertView.findViewById(R.id.image_goods_icon);
            mImageLoaderView.setLayoutParams(layoutParams);

            mTextGoodsTitle = (TextView) convertView.findViewById(R.id.text_goods_title);
            mTextGoodsSalePrice = (TextView) convertView.findViewById(R.id.text_goods_sale_price);
            mTextContentBuy = (TextView) convertView.findViewById(R.id.text_count_buy);
            return convertView;
        }
    }
}
