/*
 * Lists knowledge categories fetched from the server and opens the article list for a tapped
 * category. initData builds the adapter over mArticles, adds a search header and sends the
 * request. onSuccess refills mArticles and tells the adapter to redraw. An
 * EventRefreshKnowledgeList event redraws the list without fetching again.
 */
package com.evdetec.patient.knowledge.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.knowledge.adapter.KnowledgeAdapter;
import com.evdetec.patient.knowledge.event.EventRefreshKnowledgeList;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.pd.entity.KnowledgeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_knowledge)
public class KnowledgeActivity extends WBaseActivity {
    @ViewById(R.id.listView_knowledge)
    ListView mListViewKnowledge;

    /**
     * Cleared and refilled in onSuccess, never reassigned.
     */
    private List<KnowledgeType> mArticles = new ArrayList<>();
    KnowledgeAdapter mKnowledgeAdapter;
    View mEffectLayoutSearch;
    private EffectColorLinearLayout mSearch;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("学知识");

        mKnowledgeAdapter = new KnowledgeAdapter(activity);
        mKnowledgeAdapter.updateData(mArticles);

        View view = LayoutInflater.from(activity).inflate(R.layout.view_knowledge_type_header, null);
        mSearch = (EffectColorLinearLayout) view.findViewById(R.id.effectLayout_search);

        // The header is added before setAdapter, as older Android versions require. It takes
        // position 0, which shifts every category row down by one.
        mListViewKnowledge.addHeaderView(view);
        mListViewKnowledge.setAdapter(mKnowledgeAdapter);

        mEffectLayoutSearch = view.findViewById(R.id.effectLayout_search);
        mEffectLayoutSearch.setOnClickListener(this);

        // Starts from the shared cached-GET parameter map and adds a type value before requesting
        // the category list.
        HashMap<String, Object> params = CommonUtility.Utility.getJSONCacheGetMap(activity);
        params.put("type", 1);

        mRequestInterceptor.request(activity, "/weitang/knowledge/categories/list", params, this);

        // mSearch and mEffectLayoutSearch refer to the same header view. This listener therefore
        // replaces the activity listener set above, and it is the one that opens the search page.
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去知识搜索页面
                CommonUtility.DebugLog.log("去知识搜索页面");

                KnowledgeSearchActivity_.intent(activity).start();
            }
        });
    }

    @Override
    public void onSuccess(EventTypeRequest event) {

        mArticles.clear();
        mArticles.addAll(CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), KnowledgeType.class));
        mKnowledgeAdapter.notifyDataSetChanged();
    }

    public void onEvent(EventRefreshKnowledgeList event) {
        mKnowledgeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.effectLayout_search:
                KnowledgeSearchActivity_.intent(activity).start();
                break;
        }
    }

    @ItemClick(R.id.listView_knowledge)
    void onItemClick(KnowledgeType knowledgeType) {
        // Tapping the header yields no category item, so this check stops navigation there. After
        // a category is opened, a true flag keyed by its id is saved to shared preferences.
        if(CommonUtility.Utility.isNull(knowledgeType)) return;
        ArticleListActivity_.intent(activity).mKnowledgeType(knowledgeType).start();
        CommonUtility.SharedPreferencesUtility.put(activity, knowledgeType.id, true);
    }
}
