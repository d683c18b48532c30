/*
 * Shows a pull-to-refresh list of recommended knowledge articles, loaded from
 * "/weitang/knowledge/patient/recommend" through the base class and drawn by
 * KnowledgeCategoryAdapter. Tapping an article opens its detail screen, stores a read flag under
 * the article id in shared preferences and redraws the list. onEvent handles article events. A
 * READ event increments the readCount of the matching loaded article, and any other event type
 * reloads the whole list.
 */
package com.evdetec.patient.knowledge.activity;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.knowledge.adapter.KnowledgeCategoryAdapter;
import com.alnedex.pd.knowledge.event.EventTypeArticle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class ArticleListActivity extends BasePullRefreshRecyclerViewActivity<KnowledgeInfo> {

    /**
     * Title passed in the intent; a null or empty value falls back to "文章" in initData.
     */
    @Extra String mTitle;

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        initActionBar();
        mActionBar.setNavTitle(CommonUtility.Utility.isNull(mTitle) ? "文章" : mTitle);
    }

    @Override
    public void onListViewItemClick(KnowledgeInfo knowledgeInfo) {
        ArticleDetailMainActivity_.intent(activity).mKnowledgeInfo(knowledgeInfo).start();
        // Remember the article as read
        CommonUtility.SharedPreferencesUtility.put(activity, knowledgeInfo.id, true);
        // Redraws the list once the read flag for this id has been stored.
        mAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void onEvent(EventTypeArticle eventTypeArticle) {
        if (eventTypeArticle.actionType == EventTypeArticle.ArticleEventType.READ) {
            // Bump the read count of the matching article only
            for (KnowledgeInfo info : mDataSource) {
                if (info.id.equals(eventTypeArticle.id)) {
                    // readCount is kept as a string, so it is parsed, incremented and written
                    // back. For example, "12" becomes "13". An empty or null value counts as 0;
                    // another non-numeric value makes parseInt throw NumberFormatException.
                    info.readCount = CommonUtility.formatString((CommonUtility.Utility.isNull(info.readCount) ? 0 : Integer.parseInt(info.readCount)) + 1);
                    mAdapter.notifyDataSetChanged();
                    // Stops at the first article with the same id, so only one entry is bumped
                    // even if ids repeat.
                    break;
                }
            }
        } else {
            // Any event type other than READ reloads the list from the server instead of patching
            // one item.
            mLayoutContainer.autoRefresh();
        }
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONCacheGetMap(activity);
    }

    @Override
    public String initUrl() {
        return "/weitang/knowledge/patient/recommend";
    }

    @Override
    public TRecyclerAdapter<KnowledgeInfo> initAdapter() {
        return new KnowledgeCategoryAdapter(activity);
    }
}
