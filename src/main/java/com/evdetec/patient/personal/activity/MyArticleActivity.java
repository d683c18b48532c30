/*
 * Shows a paged, pull-to-refresh list of articles filtered by a query type, and opens an article's
 * detail screen when it is tapped. The list starts in doctor-recommended or all-articles mode,
 * depending on an extra. Pull-down resets to page 0 and pull-up moves to the next page; both go
 * through getData, which sends mRequestType and an offset. onSuccess turns each reply into
 * KnowledgeInfo items, replacing or appending to mListJson, which backs the adapter. Picking a
 * type from ArticleTypeView or receiving an EventTypeArticle starts a fresh refresh.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;
import android.widget.ListView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.article.activity.ArticleDetailActivity_;
import com.evdetec.patient.article.event.EventTypeArticle;
import com.evdetec.patient.personal.adpter.ArticleAdapter;
import com.evdetec.patient.personal.view.ArticleTypeView;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.pullrefresh.PullToRefreshBase;
import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.alnedex.pd.entity.KnowledgeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 我的文章
 */
@EActivity(R.layout.activity_personal_my_article)
public class MyArticleActivity extends
        WBaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, ArticleTypeView.OnArticleTypeSelectedListener {
    @ViewById(R.id.ptrlv_article)
    PullToRefreshListView     mPtrLvArticle;

    @Extra
    public boolean isFromDoctorNotification;

    /**
     * These values are sent as queryType by getData and matched against the selection in
     * onArticleTypeSelected.
     */
    public static final int   ALL_ARTICLE             = 0;
    public static final int   COLLECT_ARTICLE         = 1;
    public static final int   DOCTOR_RECOMMEND_ARTICLE= 2;

    public static final int   OTHER                   = 4;

    @ViewById(R.id.articleTypeView)
    ArticleTypeView           mArticleTypeView;

    /**
     * Page index, not an item offset; getData multiplies it by mLimit.
     */
    private int               mStart                  = 0;
    private int               mLimit                  = 10;
    private ArticleAdapter    mAdapter;
    /**
     * Backing list handed to the adapter; it is only cleared or appended in place, then followed
     * by notifyDataSetChanged.
     */
    private ArrayList<KnowledgeInfo>    mListJson        = new ArrayList<KnowledgeInfo>();
    private int mRequestType = 0;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("我的文章");
        mActionBar.setImageNavCenterResource(R.drawable.icon_up);
        mActionBar.getNavCenterLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleArticleTypes();
            }
        });
        mPtrLvArticle.setScrollLoadEnabled(true);
        mPtrLvArticle.setOnRefreshListener(this);
        mAdapter = new ArticleAdapter(activity);
        mAdapter.updateData(mListJson);
        mPtrLvArticle.setAdapter(mAdapter);
        // mRequestType must be set before the refresh below, because getData reads it for the
        // first query.
        if (isFromDoctorNotification) {
            mActionBar.setNavTitle("医生推荐文章");
            mRequestType = DOCTOR_RECOMMEND_ARTICLE;
        } else {
            mActionBar.setNavTitle("全部文章");
            mRequestType = ALL_ARTICLE;
        }
        mPtrLvArticle.doPullRefreshing(true);
        mArticleTypeView.setOnRecordTypeSelectedListener(this);
    }

    @SuppressWarnings("unused")
	public void onEvent(EventTypeArticle eventTypeArticle) {
        mPtrLvArticle.doPullRefreshing(true);
    }

    @ItemClick(R.id.ptrlv_article)
    void onItemClick(int position) {
        // A read notice is sent only for articles that carry a doctor. Its reply, tagged
        // request_4, is dropped in onSuccess. The detail screen opens either way.
        if (!CommonUtility.Utility.isNull(mListJson.get(position).doctor)) {
            HashMap<String, Object> params = CommonUtility.Utility.getGetMap();
            params.put("patient_edu_id", mListJson.get(position).id);
            mRequestInterceptor.request(activity, "patient/knowledge/read", params, this, R.id.request_4, false);
        }
        ArticleDetailActivity_.intent(activity)
                              .mKnowledgeInfo(mListJson.get(position))
                              .start();
    }

    private void getData() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        params.put("queryType",mRequestType);
        // Converts the page index to an offset, e.g. mStart 2 with mLimit 10 sends start 20.
        params.put("start", mStart * mLimit);
        params.put("limit", mLimit);
        mRequestInterceptor.request(activity, "/weitang/knowledge/my", params, this, false);
    }

    @Override
    public void onSuccess(EventTypeRequest response) {
        // The read reply (request_4) carries no page.
        if (response.getTag() == R.id.request_4) {
            return;
        }
        JSONObject jsonObject = response.getData();
        if (mPtrLvArticle != null) {
            // The refresh or load indicator is ended before parsing, so it stops even if parsing
            // throws.
            mPtrLvArticle.doComplete();
        }
        try {
            List<KnowledgeInfo> knowledgeInfos = CommonUtility.JSONObjectUtility
                    .convertJSONArray2Array(jsonObject.optJSONArray("itemList"), KnowledgeInfo.class);
            // A short page, e.g. 7 items when mLimit is 10, is taken as the last page and turns
            // off scroll loading; a full page keeps it on.
            if (knowledgeInfos.size() < mLimit) {
                mPtrLvArticle.setHasMoreData(false);

            } else {
                mPtrLvArticle.setHasMoreData(true);

            }

            // Page 0 replaces the list; later pages are appended after the items already shown.
            if (mStart == 0) {
                mListJson.clear();
            }
            mListJson.addAll(knowledgeInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the list shows whatever mListJson holds.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mStart = 0;
        getData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // The next page is requested from the current mStart, which is not rolled back if the
        // request fails.
        mStart++;
        getData();
    }

    private void toggleArticleTypes() {
        // The arrow icon follows the panel state: up while shown, down once dismissed.
        if (mArticleTypeView.isShown()) {
            mArticleTypeView.dismiss();
            mActionBar.setImageNavCenterResource(R.drawable.icon_all_record_arrow_down);
        } else {
            mArticleTypeView.show();
            mActionBar.setImageNavCenterResource(R.drawable.icon_all_record_arrow_up);
        }
    }

    @Override
    public void onArticleTypeSelected(int recordTypes) {
        // The arrow is reset to down for every selection, since picking a type closes the
        // selector.
        mActionBar.setImageNavCenterResource(R.drawable.icon_all_record_arrow_down);
        switch (recordTypes) {
            case ALL_ARTICLE:
                mActionBar.setNavTitle(getString(R.string.all_article));
                mRequestType = ALL_ARTICLE;
                mPtrLvArticle.doPullRefreshing(true);
                break;
            case COLLECT_ARTICLE:
                mActionBar.setNavTitle(getString(R.string.collect_article));
                mRequestType = COLLECT_ARTICLE;
                mPtrLvArticle.doPullRefreshing(true);
                break;
            case DOCTOR_RECOMMEND_ARTICLE:
                mRequestType = DOCTOR_RECOMMEND_ARTICLE;
                mActionBar.setNavTitle(getString(R.string.doctor_recommend_article));
                mPtrLvArticle.doPullRefreshing(true);
                break;
            // OTHER only closes the panel and leaves the request type and list unchanged.
            case OTHER:
                mArticleTypeView.dismiss();
                mActionBar.setImageNavCenterResource(R.drawable.icon_all_record_arrow_down);
                break;
        }
    }

}
