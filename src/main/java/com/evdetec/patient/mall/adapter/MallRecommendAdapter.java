/*
 * Fills a recommended-goods row for each MallGoods with a square thumbnail, a title and a
 * two-decimal price. Unlike the other adapters here it extends TAdapter, so its holder methods
 * receive the row view rather than a RecyclerView holder. The order is the same:
 * createViewAndMapHolder inflates the row and caches its views, then populateItemView fills them.
 */
package com.evdetec.patient.mall.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.mall.MallGoods;

public class MallRecommendAdapter extends TAdapter<MallGoods> {

    public MallRecommendAdapter(Context context) {
        super(context, ViewHolderMallGrid.class);
    }

    public class ViewHolderMallGrid extends ViewHolderObj {
        ImageLoaderView mImageLoaderView;
        private TextView mTextGoodsTitle;
        private TextView mTextGoodsSalePrice;

        public ViewHolderMallGrid() {
            super();
        }

        @Override
        protected void populateItemView(View convertView, MallGoods mallGoods, int pPosition) {
            mTextGoodsTitle.setText(mallGoods.getTitle());
            mTextGoodsSalePrice.setText(Html.fromHtml(CommonUtility.formatString("<small><small>￥ </small></small>", String.format("%.2f", mallGoods.getSalePrice()))));
            mImageLoaderView.loadImage(mallGoods.getThumbnailImage());
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.view_mall_recommend_item, null);
            // A third of the screen less a fixed margin: on a 1080-pixel screen with an 84-pixel
            // margin each side is 1080 / 3 - 84 = 276 pixels.
            int width = CommonUtility.UIUtility.getScreenWidth(_context) / 3 - _context.getResources().getDimensionPixelSize(R.dimen.size_dp_28);

            mImageLoaderView = (ImageLoaderView) convertView.findViewById(R.id.image_goods_icon);
            // The image's existing params are edited in place before the view is laid out, which
            // keeps every other value the layout file set on them.
            ViewGroup.LayoutParams layoutParams = mImageLoaderView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            // Center crop fills the square and trims whichever side of the image is longer.
            mImageLoaderView.setScaleType(ImageView.ScaleType.CENTER_CROP);


            mTextGoodsTitle = (TextView) convertView.findViewById(R.id.text_goods_title);
            mTextGoodsSalePrice = (TextView) convertView.findViewById(R.id.text_goods_sale_price);
            return convertView;
        }
    }
}
