/*
 * Binds Banner entries to recycler rows that show a title, an optional label tag and a picture
 * whose height follows the screen width. The adapter only hands its holder class to
 * TRecyclerAdapter. Each holder works out the picture height once in its constructor, applies it
 * when it inflates the row in createViewAndMapHolder, and then fills the views from a Banner in
 * populateItemView.
 */
package com.evdetec.patient.knowledge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Banner;

public class KnowledgeBookAdapter extends TRecyclerAdapter<Banner> {

    public KnowledgeBookAdapter(Context context) {
        super(context, KnowledgeBookViewHolder.class);
    }

    /**********************************************************************************************
     * KnowledgeBookViewHolder
     *********************************************************************************************/
    public class KnowledgeBookViewHolder extends ViewHolderObj {
        TextView mTextTitle;
        TextView mEffectBtnTag;
        ImageLoaderView mImagePic;
        private int mImageHeight;

        public KnowledgeBookViewHolder() {
            // The height is the screen width minus the size_dp_30 margin, scaled by the ratio; for
            // example a 1080 px screen with a 90 px margin gives (1080 - 90) / 345 * 138 = 396 px.
            int screenWidth = CommonUtility.UIUtility.getScreenWidth(_context);
            // keep the image at a 345:138 aspect ratio
            mImageHeight = (int) ((float) (screenWidth - _context.getResources().getDimensionPixelSize(R.dimen.size_dp_30)) / 345.0F * 138);
        }

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, final Banner entity, int position) {
            mTextTitle.setText(entity.getTheme());

            // A null or empty label hides the tag with GONE so it takes no space, and the other
            // branch sets VISIBLE again in case this row's tag was hidden before.
            if (TextUtils.isEmpty(entity.getLabel())) {
                mEffectBtnTag.setVisibility(View.GONE);
            } else {
                mEffectBtnTag.setVisibility(View.VISIBLE);
                mEffectBtnTag.setText(entity.getLabel());
            }
            mImagePic.loadImage(entity.getIcon());
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_knowledge_book, null);
            mTextTitle = (TextView) view.findViewById(R.id.mTextTitle);
            mEffectBtnTag = (TextView) view.findViewById(R.id.mEffectBtnTag);
            mImagePic = (ImageLoaderView) view.findViewById(R.id.mImagePic);

            // The computed height is written into the inflated layout params before the view is
            // returned, so every row's picture gets the same height whatever the image size.
            mImagePic.getLayoutParams().height = mImageHeight;
            return view;
        }
    }
}
