/*
 * Shows a paged, pull-to-refresh list of knowledge articles and opens the article detail screen
 * when an item is tapped. An optional category passed in as an extra sets the title and adds a
 * category filter to the request. The overrides supply the page size, request parameters, endpoint
 * and adapter. onEvent handles article events: a READ event raises the read count of the matching
 * item in place, and any other action type reloads the list with a pull refresh.
 */
package com.evdetec.patient.medtronic.activity;

import com.evdetec.patient.R;
import com.evdetec.patient.medtronic.adapter.MedtronicListAdapter;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.pd.knowledge.event.EventTypeArticle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_common_pull_listview)
public class MedtronicListActivity extends BasePullRefreshListViewActivity<KnowledgeInfo> {
    /**
     * Optional category from the launching intent. When it is null the screen uses the fixed
     * fallback title and the request carries no categoryId.
     */
    @Extra
    public KnowledgeType mKnowledgeType;
    private Params mParams;

    @Override
    @AfterViews
    public void initData() {
        super.initData();
        initActionBar();
        if (mKnowledgeType != null)
            mActionBar.setNavTitle(mKnowledgeType.name);
        else
            mActionBar.setNavTitle("大家都再看");
    }


    @Override
    public void onListViewItemClick(KnowledgeInfo entity) {
        ArticleDetailMainActivity_.intent(activity).mKnowledgeInfo(entity).start();
    }


    @Override
    public int initPageSize() {
        return 20;
    }


    @Override
    public Params initParams() {
        // The map is fetched again on every call and stored in mParams. categoryId is added only
        // when a category was passed in.
        mParams = NetUtility.getJSONCacheGetMap(activity);
        if (null != mKnowledgeType) {
            mParams.put("categoryId", mKnowledgeType.id);
        }
        return mParams;
    }

    @Override
    public String initUrl() {
        return "/weitang/medtronic/knowledge/medtronicKnowledges";
    }


    @Override
    public TAdapter<KnowledgeInfo> initAdapter() {
        return new MedtronicListAdapter(activity);
    }


    public void onEvent(EventTypeArticle eventType) {
        if (eventType.actionType == EventTypeArticle.ArticleEventType.READ) {
            for (KnowledgeInfo knowledge : mDataSource) {
                if (knowledge.id.equals(eventType.id)) {
                    // A readCount that isNull treats as empty counts as 0, so null becomes "1" and
                    // "12" becomes "13". A non-numeric string makes parseInt throw. The loop
                    // returns after the first item with a matching id, so later duplicates are not
                    // updated.
                    knowledge.readCount = CommonUtility.formatString((CommonUtility.Utility.isNull(knowledge.readCount) ? 0 : Integer.parseInt(knowledge.readCount)) + 1);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } else {
            // Action types other than READ do not patch any item; the whole list is reloaded
            // through the pull-refresh view.
            mPullRefreshListView.doPullRefreshing(true);
        }
    }


}
