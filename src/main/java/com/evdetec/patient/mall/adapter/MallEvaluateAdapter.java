/*
 * Shows a list of product reviews, one row per MallComment.ItemListBean, with the reviewer's
 * avatar, name, star rating and comment text. The holder class given to the base adapter first
 * inflates the row layout and caches its four views in createViewAndMapHolder. populateItemView
 * then writes one bean's values into those cached views. It relies on the first step having run on
 * the same holder, because the fields start out null.
 */
package com.evdetec.patient.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.entity.MallComment;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.view.RatingBar;

public class MallEvaluateAdapter extends TRecyclerAdapter<MallComment.ItemListBean> {

    public MallEvaluateAdapter(Context pContext) {
        super(pContext, MallEvaluateHolder.class);
    }

    public class MallEvaluateHolder extends ViewHolderObj {
        private ImageLoaderView mImageAvatar;
        private TextView mTextName;
        private RatingBar mRatingBarEvaluate;
        private TextView mTextEvaluateContent;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder pHolder, MallComment.ItemListBean mallComment, int pPosition) {
            mImageAvatar.loadImage(mallComment.getAvatar());
            mTextName.setText(mallComment.getName());
            // The review score from getGoodsSource is cast to float for the rating bar's star
            // value.
            mRatingBarEvaluate.setStar((float) mallComment.getGoodsSource());
            mTextEvaluateContent.setText(mallComment.getComment());
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup pParent, int pViewType) {
            View convertView = CommonUtility.UIUtility.inflate(_context, R.layout.item_mall_evaluate);
            mImageAvatar = (ImageLoaderView) convertView.findViewById(R.id.mImageAvatar);
            mTextName = (TextView) convertView.findViewById(R.id.mTextName);
            mRatingBarEvaluate = (RatingBar) convertView.findViewById(R.id.mRatingBarEvaluate);
            mTextEvaluateContent = (TextView) convertView.findViewById(R.id.mTextEvaluateContent);
            return convertView;
        }
    }
}
