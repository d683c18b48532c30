/*
 * Shows KnowledgeInfo articles as list rows through TAdapter's holder class. The default
 * constructor passes ViewHolder_Article, whose createViewAndMapHolder inflates item_my_article and
 * keeps the four child views in fields. populateItemView then fills those fields for one item, so
 * it depends on createViewAndMapHolder having run first for that holder.
 */
package com.evdetec.patient.personal.adpter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.KnowledgeInfo;

/**
 * Description:  文章适配器
 */
public class ArticleAdapter extends TAdapter<KnowledgeInfo>{

    public ArticleAdapter(Context con) {
        super(con, ViewHolder_Article.class);
    }

    /**
     * Lets a caller supply another ViewHolderObj subclass in place of ViewHolder_Article, so the
     * same data can use a different row layout.
     */
    public ArticleAdapter(Context con, Class<? extends TAdapter<KnowledgeInfo>.ViewHolderObj> holderClass) {
        super(con, holderClass);
    }

    class ViewHolder_Article extends ViewHolderObj {
        private ImageView mImageLike;
        private TextView  mTextArticleTitle;
        private TextView  mTextArticleDate;
        private TextView mTextFrom;

        @Override
        protected void populateItemView(View convertView, KnowledgeInfo knowledgeInfo, int position) {
            mTextArticleTitle.setText(knowledgeInfo.title);
            mTextArticleDate.setText(knowledgeInfo.getCreateTime("yyyy-MM-dd"));
            // Both branches set the background, so the like icon always matches the current item's
            // isAppreciated flag.
            if (knowledgeInfo.isAppreciated) {
                mImageLike.setBackgroundResource(R.drawable.icon_webview_good_checked);
            } else {
                mImageLike.setBackgroundResource(R.drawable.icon_webview_good);
            }
            // The source line is shown only when doctor passes the isNull check. Otherwise it is
            // set to GONE, so it takes no space in the row. The doctor's name is wrapped in a font
            // tag so that Html.fromHtml renders it in green after the prefix.
            if (!CommonUtility.Utility.isNull(knowledgeInfo.doctor)) {
                mTextFrom.setVisibility(View.VISIBLE);
                mTextFrom.setText(Html.fromHtml("来自<font color='#0bd151'>" + knowledgeInfo.doctor+"</font>"));
            } else {
                mTextFrom.setVisibility(View.GONE);
            }
        }

        @Override
        protected View createViewAndMapHolder() {
            View convertView = mInflater.inflate(R.layout.item_my_article, null);
            mImageLike = (ImageView) convertView.findViewById(R.id.image_like);
            mTextArticleTitle = (TextView) convertView.findViewById(R.id.text_title);
            mTextArticleDate = (TextView) convertView.findViewById(R.id.text_date);
            mTextFrom = (TextView) convertView.findViewById(R.id.text_from);

            return convertView;
        }
    }

}
