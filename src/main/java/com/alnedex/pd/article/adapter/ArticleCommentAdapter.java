/*
 * Binds each article comment (a BiBi) to a list row through TRecyclerAdapter, which is given the
 * holder class to build. createViewAndMapHolder inflates the row and keeps its four views in the
 * holder's fields, and populateItemView later fills those same fields for each item, so it relies
 * on the mapping having already run on that holder.
 */
package com.alnedex.pd.article.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.entity.BiBi;

import org.joda.time.DateTime;

/**
 * The comments of an article: the writer's avatar and name, when, and what (a reply names the
 * comment's writer it answers).
 */
public class ArticleCommentAdapter extends TRecyclerAdapter<BiBi> {

    public ArticleCommentAdapter(Context context) {
        super(context, ViewHolderComment.class);
    }

    class ViewHolderComment extends TRecyclerAdapter<BiBi>.ViewHolderObj {

        ImageLoaderView mImageAvatar;
        TextView mTextName;
        TextView mTextTime;
        TextView mTextContent;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, BiBi bibi, int position) {
            mImageAvatar.loadImage(bibi.getAvatar(), R.drawable.pd_view_user_avatar);
            mTextName.setText(bibi.getUserName());
            // The creation time is shown without a year, so a comment made at 14:05 on 7 March
            // shows as 03/07 14:05.
            mTextTime.setText(new DateTime(bibi.getCreateTime()).toString("MM/dd HH:mm"));
            // A reply is shown as "回复", then the parent comment's writer name, then ": ", then the
            // content, joined by CommonUtility.formatString; any other comment shows its content
            // alone.
            mTextContent.setText(bibi.isReplyComment()
                    ? CommonUtility.formatString("回复", bibi.getParentCommentUserName(), ": ", bibi.getContent())
                    : bibi.getContent());
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            // The parent is passed only for layout parameters, with attachToRoot false, because
            // the RecyclerView attaches the row itself.
            View view = mInflater.inflate(R.layout.item_pd_article_comment, parent, false);
            mImageAvatar = (ImageLoaderView) view.findViewById(R.id.mImageAvatar);
            mTextName = (TextView) view.findViewById(R.id.mTextName);
            mTextTime = (TextView) view.findViewById(R.id.mTextTime);
            mTextContent = (TextView) view.findViewById(R.id.mTextContent);
            return view;
        }
    }
}
