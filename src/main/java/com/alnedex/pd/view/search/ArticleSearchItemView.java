package com.alnedex.pd.view.search;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One article in a search page's list: its title, with the searched word in the theme colour, and
 * how often it was read, under a divider line. A tap opens the article.
 */
@EViewGroup(R.layout.view_pd_article_search_item)
public class ArticleSearchItemView extends LinearLayout {

    @ViewById
    View mViewLine;

    @ViewById
    TextView mTextArticleTitle;

    @ViewById
    TextView mTextArticleReadCount;

    private KnowledgeInfo mKnowledgeInfo;

    public ArticleSearchItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Hides the divider above the item (for the first item of a list). */
    public void hideLine() {
        mViewLine.setVisibility(GONE);
    }

    /** Shows info; word (null for none) is marked wherever it appears in the title. */
    public void setData(KnowledgeInfo info, String word) {
        mKnowledgeInfo = info;
        String title = TextUtils.htmlEncode(info.title);
        if (!TextUtils.isEmpty(word)) {
            String color = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.pd_view_theme));
            title = title.replace(TextUtils.htmlEncode(word), CommonUtility.formatString("<font color='", color, "'>", TextUtils.htmlEncode(word), "</font>"));
        }
        mTextArticleTitle.setText(Html.fromHtml(title));
        mTextArticleReadCount.setText(CommonUtility.formatString(info.readCount, "阅读"));
    }

    @Click(R.id.mLayoutArticleSearchItem)
    void onItemClick() {
        ArticleDetailMainActivity_.intent(getContext()).mAid(CommonUtility.formatString(mKnowledgeInfo.id)).start();
    }
}
