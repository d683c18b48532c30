/*
 * Binds BiBi items as message rows showing name, avatar, either comment text or a like icon, a
 * time, the article title and a background color set by read state. The holder's views are found
 * in createViewAndMapHolder before populateItemView fills them, and the row root must be an
 * EffectColorLinearLayout because populateItemView casts to it.
 */
package com.evdetec.patient.article.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.pd.entity.BiBi;

import org.joda.time.DateTime;

public class ArticleNewMessageAdapter extends TAdapter<BiBi> {

    public ArticleNewMessageAdapter(Context con) {
        super(con, ArticleNewMessageViewHolder.class);
    }

    class ArticleNewMessageViewHolder extends TAdapter<BiBi>.ViewHolderObj {
        /**
         * Two ARGB values passed to setBgColor for unread rows; mReadedColor is the pair for read
         * rows.
         */
        private final int[] mDefaultColor  = new int[] { 0xffffffff, 0xffcccccc };
        private final int[] mReadedColor   = new int[] { 0xffe2e2e2, 0x0fcccccc };
        private TextView    mTextName;
        private TextView    mTextComment;
        private TextView    mTextPublishTime;
        private TextView    mTextKnowledgeTitle;
        private ImageView   mImageZan;
        private ImageLoaderView mImageLoaderAvatar;

        public ArticleNewMessageViewHolder() {
            super();
        }

        @Override
        protected void populateItemView(View v, BiBi bibi, int position) {
            // Throws ClassCastException if the layout root is not an EffectColorLinearLayout.
            EffectColorLinearLayout view = (EffectColorLinearLayout) v;
            mTextName.setText(bibi.getUserName());
            mImageLoaderAvatar.loadImage(bibi.getAvatar());

            // A like entry shows the icon and hides the text; any other entry shows its comment
            // text.
            if (bibi.isZan()) {
                mTextComment.setVisibility(View.GONE);
                mImageZan.setVisibility(View.VISIBLE);
            } else {
                mTextComment.setVisibility(View.VISIBLE);
                mImageZan.setVisibility(View.GONE);
                mTextComment.setText(bibi.getCommentContent());
            }

            DateTime dateTime = new DateTime(bibi.getCreateTime());
            // Times from today show as HH:mm, and earlier ones show only the date as yyyy-MM-dd.
            if (CommonUtility.CalendarUtility.isToday(dateTime)) {
                mTextPublishTime.setText(dateTime.toString("HH:mm"));
            } else {
                mTextPublishTime.setText(dateTime.toString("yyyy-MM-dd"));
            }
            // Both branches set a color, so a reused row never keeps one from an earlier item.
            if (bibi.isRead()) {
                view.setBgColor(mReadedColor);
            } else {
                view.setBgColor(mDefaultColor);
            }
            mTextKnowledgeTitle.setText(bibi.getKnowledgeTitle());
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.item_article_new_message, null);
            mImageLoaderAvatar = (ImageLoaderView) convertView.findViewById(R.id.imageLoader_header);
            mTextName = (TextView) convertView.findViewById(R.id.text_name);
            mTextComment = (TextView) convertView.findViewById(R.id.text_comment);
            mTextPublishTime = (TextView) convertView.findViewById(R.id.text_publish_time);
            mTextKnowledgeTitle = (TextView) convertView.findViewById(R.id.text_knowledge_title);
            mImageZan = (ImageView) convertView.findViewById(R.id.image_zan);
            return convertView;
        }
    }
}
