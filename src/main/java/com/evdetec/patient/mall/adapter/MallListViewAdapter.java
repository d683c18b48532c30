/*
 * Fills a list row for each MallGoods with its title, description, thumbnail, sale price and
 * market price. createViewAndMapHolder inflates the row and caches its six views. populateItemView
 * writes one item into them, so it depends on that lookup having run on the same holder.
 */
package com.evdetec.patient.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.MallGoods;

public class MallListViewAdapter extends TRecyclerAdapter<MallGoods> {

    public MallListViewAdapter(Context context) {
        super(context, ViewHolderMallList.class);
    }

    public class ViewHolderMallList extends ViewHolderObj {

        private TextView mTextGoodsTitle;
        private TextView mTextGoodsSalePrice;
        private TextView mTextGoodsMarketPrice;
        private TextView mTextGoodsDescription;
        private TextView mTextMoney;
        private ImageLoaderView mImageGoodsIcon;

        public ViewHolderMallList() {
            super();
        }

        @Override
        protected void populateItemView(RecyclerView.ViewHolder pHolder, MallGoods item, int pPosition) {
            mTextGoodsTitle.setText(item.getTitle());
            // Both prices use two decimals, so a sale price of 9.9 shows as 9.90 beside a market
            // price of 15 shown as 15.00.
            mTextGoodsSalePrice.setText(String.format("%.2f", item.getSalePrice()));
            mTextGoodsMarketPrice.setText(String.format("%.2f", item.getMarketPrice()));
            mTextGoodsDescription.setText(item.getSubject());
            mImageGoodsIcon.loadImage(item.getThumbnailImage());
            // The currency label and the market price view go to the helper on every bind, after
            // the market price text is set; this adapter touches mTextMoney only here and never
            // gives it text.
            CommonUtility.UIUtility.setTextViewStrikeThruTextFlag(mTextMoney, mTextGoodsMarketPrice);
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup pParent, int pViewType) {
            View view = mInflater.inflate(R.layout.view_mall_all_goods, null);
            mTextGoodsTitle = (TextView) view.findViewById(R.id.text_goods_title);
            mTextGoodsSalePrice = (TextView) view.findViewById(R.id.text_goods_sale_price);
            mTextGoodsMarketPrice = (TextView) view.findViewById(R.id.text_goods_market_price);
            mTextGoodsDescription = (TextView) view.findViewById(R.id.text_goods_description);
            mImageGoodsIcon = (ImageLoaderView) view.findViewById(R.id.image_goods_icon);
            mTextMoney = (TextView) view.findViewById(R.id.text_money);
            return view;
        }
    }
}
