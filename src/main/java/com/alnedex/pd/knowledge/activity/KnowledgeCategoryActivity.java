/*
 * Lists a knowledge category's articles through the pull-to-refresh recycler base, which requests
 * initUrl with the params from initParams. When labels are given, one radio button is made per
 * label, with its id set to its index. The checked id then indexes mTabList, both when the first
 * params are built and when a tab change puts a new tag and refreshes. Tapping an article opens
 * it, stores a true flag under its id in shared preferences and redraws. Article events update the
 * shown counts in place.
 */
package com.alnedex.pd.knowledge.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.pd.knowledge.adapter.KnowledgeCategoryAdapter;
import com.alnedex.pd.knowledge.event.EventTypeArticle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The articles of a knowledge category (mKnowledgeType: its name is the title, its description
 * shows above the list), from /weitang/knowledge/list. With tabs (mTabList) the list shows the
 * category's articles tagged with the chosen tab's label; mTabId is the tab chosen first. A tapped
 * article opens and is marked as read.
 */
@EActivity
public class KnowledgeCategoryActivity extends BasePullRefreshRecyclerViewActivity<KnowledgeInfo> {

    /**
     * Required: initView and initParams both read it without a null check.
     */
    @Extra
    KnowledgeType mKnowledgeType;
    /**
     * Null or empty means no tab row and no tag parameter.
     */
    @Extra
    String[] mTabList;
    /**
     * An index into mTabList. A value at or past its length falls back to the first tab.
     */
    @Extra
    int mTabId;

    @ViewById
    TextView mTextDescription;
    @ViewById
    RadioGroup mRadioGroupTabs;

    /**
     * Whatever layout id the base class passes, this screen's own layout is the one used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_pd_knowledge_category);
    }

    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle(mKnowledgeType.name);
        if (!TextUtils.isEmpty(mKnowledgeType.description)) {
            mTextDescription.setText(mKnowledgeType.description);
            mTextDescription.setVisibility(View.VISIBLE);
        }
        if (mTabList != null && mTabList.length > 0) {
            for (int i = 0; i < mTabList.length; i++) {
                RadioButton tab = (RadioButton) CommonUtility.UIUtility.inflate(activity, R.layout.view_pd_tab);
                // The id equals the index, which is what lets getCheckedRadioButtonId and
                // checkedId be used directly as indexes into mTabList.
                tab.setId(i);
                tab.setText(mTabList[i]);
                // Zero width with weight 1 gives every tab an equal share of the row.
                mRadioGroupTabs.addView(tab, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // With three labels and mTabId 5, the first tab is checked.
            mRadioGroupTabs.check(mTabId < mTabList.length ? mTabId : 0);
            mRadioGroupTabs.setVisibility(View.VISIBLE);
            // The listener is attached after the first check, so that check does not trigger a
            // refresh before initData runs.
            mRadioGroupTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Replaces the tag in the request params, then reloads the list from the first
                    // page.
                    mParams.put("tag", mTabList[checkedId]);
                    doRefresh();
                }
            });
        }
        // Runs after the tab is checked, because initParams reads the checked tab.
        initData();
    }

    @Override
    public String initUrl() {
        return "/weitang/knowledge/list";
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        params.put("categoryId", mKnowledgeType.id);
        if (mTabList != null && mTabList.length > 0) {
            // The checked button id is the label's index; see the setId above.
            params.put("tag", mTabList[mRadioGroupTabs.getCheckedRadioButtonId()]);
        }
        return params;
    }

    @Override
    public TRecyclerAdapter<KnowledgeInfo> initAdapter() {
        return new KnowledgeCategoryAdapter(activity);
    }

    @Override
    public void onListViewItemClick(KnowledgeInfo knowledgeInfo) {
        ArticleDetailMainActivity_.intent(activity).mKnowledgeInfo(knowledgeInfo).start();
        // The flag is stored under the article's id. The list is then redrawn.
        CommonUtility.SharedPreferencesUtility.put(activity, knowledgeInfo.id, true);
        notifyAdapterDataChange();
    }

    /** An article's counts changed (e.g. read once more): the list shows them anew. */
    public void onEvent(EventTypeArticle event) {
        // Counts are stored as strings. Only the first article with a matching id is updated,
        // because of the break below.
        for (KnowledgeInfo info : mDataSource) {
            if (info.id.equals(event.id)) {
                switch (event.actionType) {
                    case READ:
                        info.readCount = String.valueOf(event.value);
                        break;
                    case ZAN:
                        info.appreciateCount = String.valueOf(event.value);
                        break;
                    case BIBI:
                        info.commentCount = String.valueOf(event.value);
                        break;
                    case FAV:
                        info.isBookmarked = event.isFav;
                        break;
                }
                // One redraw for the single updated article.
                notifyAdapterDataChange();
                break;
            }
        }
    }
}
