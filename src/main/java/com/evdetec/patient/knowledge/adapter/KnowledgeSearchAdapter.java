/*
 * Fills search result rows from KnowledgeInfo items and shows a section heading above the first
 * item of each result group. createViewAndMapHolder inflates the row and keeps its child views in
 * the holder fields. populateItemView then attaches the entity to the row and sets the heading,
 * picture and title.
 */
package com.evdetec.patient.knowledge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.KnowledgeInfo;

public class KnowledgeSearchAdapter extends TAdapter<KnowledgeInfo> {


    public KnowledgeSearchAdapter(Context con) {
        super(con, SearchResultViewHolder.class);
    }

    public class SearchResultViewHolder extends ViewHolderObj {
        LinearLayout mLayoutItemHead;
        TextView mTextItemHead;
        RelativeLayout mLayoutKnowledgeSearch;
        ImageLoaderView mTypePic;
        TextView mTextTitle;

        @Override
        protected void populateItemView(View view, KnowledgeInfo entity, int position) {
            // Stores the entity on the row view through the shared UI utility, the same helper the
            // knowledge header cells use to read their bean back on click.
            CommonUtility.UIUtility.setObj2View(view, entity);
            // isFirst is tested before articleType, so the type is read only for a group's first
            // item. Type "1" gets one heading, types "2" and "3" share the other, and any other
            // type shows none.
            if (entity.isFirst && entity.articleType.equals("1")) {
                mLayoutItemHead.setVisibility(View.VISIBLE);
                mTextItemHead.setText("知识库");
            } else if (entity.isFirst && (entity.articleType.equals("2") || entity.articleType.equals("3"))) {
                mLayoutItemHead.setVisibility(View.VISIBLE);
                mTextItemHead.setText("甜甜圈");
            } else {
                // Setting GONE here is needed because a row view that showed a heading for an
                // earlier item keeps that visibility until it is changed.
                mLayoutItemHead.setVisibility(View.GONE);
            }

            mTypePic.loadImage(entity.picUrl);
            mTextTitle.setText(entity.title);
        }

        @Override
        protected View createViewAndMapHolder() {
            View view = mInflater.inflate(R.layout.item_knowledge_search, null);
            mLayoutItemHead = (LinearLayout) view.findViewById(R.id.item_head);
            mTextItemHead = (TextView) view.findViewById(R.id.tv_item_head);
            mLayoutKnowledgeSearch = (RelativeLayout) view.findViewById(R.id.lyt_knowledge_search);
            mTypePic = (ImageLoaderView) view.findViewById(R.id.iv_type_pic);
            mTextTitle = (TextView) view.findViewById(R.id.tv_title);
            return view;
        }
    }
}
