/*
 * Shows a list of KnowledgeInfo articles. Each row gives the title, the receive date as yyyy-MM-dd
 * and, only when a doctor is set, a green-highlighted line naming that doctor. Each
 * ViewHolder_Article first inflates its row and caches three TextViews in createViewAndMapHolder.
 * populateItemView then writes each bound item into those cached views, so the calls must come in
 * that order.
 */
package com.alnedex.py.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.py.R;

import org.joda.time.DateTime;

public class ArticleAdapter extends TRecyclerAdapter<KnowledgeInfo>{

    /**
     * Hands the row holder class to the base adapter together with the context.
     */
    public ArticleAdapter(Context context) {
        super(context, ViewHolder_Article.class);
    }

    public class ViewHolder_Article extends ViewHolderObj {
        private TextView mTextArticleTitle;
        private TextView mTextArticleDate;
        private TextView mTextFrom;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, KnowledgeInfo knowledge, int position) {
            mTextArticleTitle.setText(knowledge.title);
            // receiveTime goes through a Joda DateTime in the default time zone, so the printed
            // day follows the device zone, with month and day zero-padded to two digits.
            mTextArticleDate.setText(new DateTime(knowledge.receiveTime).toString("yyyy-MM-dd"));

            if(!CommonUtility.Utility.isNull(knowledge.doctor)){
                mTextFrom.setVisibility(View.VISIBLE);
                mTextFrom.setText(Html.fromHtml("来自<font color='#00c27e'>" +knowledge.doctor + "</font>"));
            }else{
                // Rows are recycled, so setting visibility in both branches keeps an earlier row's
                // doctor line from showing on an item without a doctor.
                mTextFrom.setVisibility(View.GONE);
            }
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            View convertView = mInflater.inflate(R.layout.item_my_article, null);
            mTextArticleTitle = (TextView) convertView.findViewById(R.id.text_title);
            mTextArticleDate = (TextView) convertView.findViewById(R.id.text_date);
            mTextFrom = (TextView) convertView.findViewById(R.id.text_from);
            return convertView;
        }
    }
}
