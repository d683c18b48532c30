/*
 * Shows search results: each article's title with the searched word in the theme colour, plus its
 * read count. The title is HTML-escaped first, then each exact occurrence of the escaped word is
 * wrapped in a font tag, and the result is parsed with Html.fromHtml. This way only the added tags
 * are read as markup.
 */
package com.alnedex.pd.knowledge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.entity.SearchKnowledgeInfo;

/**
 * Articles found by a search: the title, with the searched word (updateWord) in the theme colour,
 * and the reads.
 */
public class ArticleSearchAdapter extends TRecyclerAdapter<SearchKnowledgeInfo> {

    /**
     * Null or empty means no highlighting.
     */
    private String mWord;

    public ArticleSearchAdapter(Context context) {
        super(context, ViewHolderSearch.class);
    }

    /** The word to mark in the titles (null: none). */
    public void updateWord(String word) {
        // Redraws every row so all titles are re-marked with the new word.
        mWord = word;
        notifyDataSetChanged();
    }

    class ViewHolderSearch extends TRecyclerAdapter<SearchKnowledgeInfo>.ViewHolderObj {

        TextView mTextArticleTitle;
        TextView mTextArticleReadCount;

        @Override
        protected void populateItemView(RecyclerView.ViewHolder holder, SearchKnowledgeInfo info, int position) {
            // Escaping before the tags are inserted keeps characters such as < in a title from
            // being read as markup.
            String title = TextUtils.htmlEncode(info.getTitle());
            if (!TextUtils.isEmpty(mWord)) {
                // The alpha byte is masked off, so an opaque colour 0xFF123456 becomes "#123456".
                String color = String.format("#%06X", 0xFFFFFF & _context.getResources().getColor(R.color.pd_view_theme));
                // Matches are case-sensitive and done on escaped text, so a word containing &
                // still matches its escaped form in the title.
                title = title.replace(TextUtils.htmlEncode(mWord),
                        CommonUtility.formatString("<font color='", color, "'>", TextUtils.htmlEncode(mWord), "</font>"));
            }
            mTextArticleTitle.setText(Html.fromHtml(title));
            // The read count is followed by "阅读".
            mTextArticleReadCount.setText(CommonUtility.formatString(info.getReadCount(), "阅读"));
        }

        @Override
        protected View createViewAndMapHolder(ViewGroup parent, int viewType) {
            // The holder's text views are looked up once, when the row view is created, and reused
            // for every populateItemView call.
            View view = mInflater.inflate(R.layout.item_pd_article_search, parent, false);
            mTextArticleTitle = (TextView) view.findViewById(R.id.mTextArticleTitle);
            mTextArticleReadCount = (TextView) view.findViewById(R.id.mTextArticleReadCount);
            return view;
        }
    }
}
