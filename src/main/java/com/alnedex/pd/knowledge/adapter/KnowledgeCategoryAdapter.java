/*
 * Binds knowledge articles to the rows of a RecyclerView list. The constructor gives the base
 * adapter the holder class. The holder inflates each row, keeps its three views, and fills them
 * per article in populateItemView. Read state is the boolean preference keyed by the article id,
 * so a value written under that key shows up the next time the row is bound.
 */
package com.alnedex.pd.knowledge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.entity.KnowledgeInfo;

/**
 * A list of articles: picture, title and reads. An article already opened (the preference named
 * by its id is true) has its title in grey.
 */
public class KnowledgeCategoryAdapter extends TRecyclerAdapter<KnowledgeInfo> {

    public KnowledgeCategoryAdapter(Context context) {
        super(context, ViewHolderArticle.class);
    }

    class ViewHolderArticle extends TRecyclerAdapter<KnowledgeInfo>.ViewHolderObj {

        ImageLoaderView mImagePicture;
        TextView mTextTitle;
        TextView mTextReadCount;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, KnowledgeInfo info, int position) {
            // Prefers the small picture and falls back to picUrl when Utility.isNull reports
            // picUrlSmall as missing; the placeholder resource is passed along with either
            // address.
            mImagePicture.loadImage(CommonUtility.Utility.isNull(info.picUrlSmall) ? info.picUrl : info.picUrlSmall,
                    R.drawable.pd_screens_picture_placeholder);
            mTextTitle.setText(info.title);
            // The preference key is the bare article id with a default of false, so an article
            // never recorded shows its title in the dark colour.
            boolean isRead = CommonUtility.SharedPreferencesUtility.getBoolean(_context, info.id, false);
            mTextTitle.setTextColor(_context.getResources().getColor(isRead ? R.color.pd_view_text_gray : R.color.pd_view_text_dark));
            // A missing read count shows as "0", which formatString joins with "阅读".
            mTextReadCount.setText(CommonUtility.formatString(CommonUtility.Utility.isNull(info.readCount) ? "0" : info.readCount, "阅读"));
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached, because the RecyclerView attaches rows
            // itself.
            View view = mInflater.inflate(R.layout.item_pd_knowledge_article, parent, false);
            mImagePicture = (ImageLoaderView) view.findViewById(R.id.mImagePicture);
            mTextTitle = (TextView) view.findViewById(R.id.mTextTitle);
            mTextReadCount = (TextView) view.findViewById(R.id.mTextReadCount);
            return view;
        }
    }
}
