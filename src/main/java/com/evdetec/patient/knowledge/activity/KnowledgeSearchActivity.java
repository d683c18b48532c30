/*
 * Searches knowledge articles by keyword through a pull-to-refresh list and shows either the
 * results or an empty-result image. Nothing is requested when the screen opens. The search button
 * writes the keyword into mParams, the map initParams returns, and then starts a refresh.
 * onSuccess toggles the result label, the list and the hint images, then regroups the items so one
 * article type comes first. A layout listener hides the bottom bar, tips and hints while the soft
 * keyboard appears open.
 */
package com.evdetec.patient.knowledge.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.article.activity.ArticleDetailActivity_;
import com.evdetec.patient.doctor.activity.DoctorTeamListActivity_;
import com.evdetec.patient.doctor.entity.DoctorType;
import com.evdetec.patient.knowledge.adapter.KnowledgeSearchAdapter;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.KnowledgeInfo;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_knowledge_search)
public class KnowledgeSearchActivity extends BasePullRefreshListViewActivity<KnowledgeInfo> {

    /**
     * Created once in initView and reused for every search, so the last keyword stays in it until
     * the next one replaces it.
     */
    HashMap<String, Object> mParams;;
    @ViewById(R.id.et_search)
    EditText mSearch;
    @ViewById(R.id.rl_root)
    RelativeLayout mRootView;
    @ViewById(R.id.ll_bottom)
    LinearLayout mBottomView;
    @ViewById(R.id.iv_search)
    ImageView mSearchHint;
    @ViewById(R.id.iv_search_no_data)
    ImageView mSearchNoDataHint;
    @ViewById(R.id.tv_tips)
    TextView mTips;
    @ViewById(R.id.tv_search_result)
    TextView mSearchResult;
    @AfterViews
    public void initView(){
        mParams = CommonUtility.Utility.getJSONCacheGetMap(activity);
        initActionBar();
        initData();
        mActionBar.setNavTitle("搜索");
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the window root height with this layout's height. For example, 1920
                // minus 1100 gives 820, which is above the 100 pixel cutoff, so the hints are
                // hidden; a gap of 50 counts as the keyboard being closed.
                int heightDifference = mRootView.getRootView().getHeight() - mRootView.getHeight();
                // 大于100像素，意味着软键盘弹出来了
                if (heightDifference > 100) {
                    mBottomView.setVisibility(View.GONE);
                    mTips.setVisibility(View.GONE);
                    mSearchHint.setVisibility(View.GONE);
                   mSearchNoDataHint.setVisibility(View.GONE);

                }else {
                    mBottomView.setVisibility(View.VISIBLE);
                    mTips.setVisibility(View.VISIBLE);
                    // The search hint comes back only when neither the result label nor the
                    // empty-result image is showing, so it never covers an existing result.
                    if (!mSearchResult.isShown()&&!mSearchNoDataHint.isShown()){
                        mSearchHint.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public boolean isAutoLoading() {
        // Returning false keeps the list from loading when the screen opens, so the first request
        // waits for a keyword.
        return false;
    }

    @Override
    public HashMap<String, Object> initParams() {
        return mParams;
    }

    @Override
    public String initUrl() {
        return "/weitang/knowledge/list";
    }

    @Override
    public TAdapter<KnowledgeInfo> initAdapter() {
        return new KnowledgeSearchAdapter(activity);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        mSearchHint.setVisibility(View.GONE);
        // Reads mDataSource after super.onSuccess has run, so this branch sees the state that call
        // left behind.
        if (mDataSource.size()>0){
            mSearchResult.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
            mSearchNoDataHint.setVisibility(View.GONE);
            setKnowledgeInfoData();
        }else {
            mSearchResult.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.GONE);
            mSearchNoDataHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListViewItemClick(KnowledgeInfo entity) {
        ArticleDetailActivity_.intent(activity).mKnowledgeInfo(entity).mEntryType("1").start();
    }

    @Click({R.id.effect_search,R.id.effectLayout_consult_doctor})
    void click(View v){
        switch (v.getId()){
            case R.id.effect_search:
                // An empty box only shows a toast and sends no request.
                if (CommonUtility.Utility.isNull(mSearch.getText().toString())){
                    CommonUtility.UIUtility.toast(activity,"搜索内容不能为空！");
                }else {
                    mParams.put("keyword", mSearch.getText().toString());
                    CommonUtility.UIUtility.hideKeyboard(mSearch);
                    mPullRefreshListView.doPullRefreshing(true);
                }
                break;
            case R.id.effectLayout_consult_doctor:
                ActionInfo mActionInfo = new ActionInfo(10, "knowledge_research");
                WApplication.mReport.saveOnClick(this, mActionInfo);
                DoctorType doctorType = new DoctorType();
                doctorType.doctorType = 1;
                doctorType.title = "专家医生列表";
                DoctorTeamListActivity_.intent(activity).start();
                break;

        }
    }

    /**
     * Reorders mDataSource so items with articleType "1" come first and all others follow, each
     * group keeping its original order. The first item of each group gets isFirst set. For
     * example, types 2,1,2,1 become 1,1,2,2, with isFirst at positions 0 and 2. With no type "1"
     * items, index stays 0 and only position 0 is flagged. If every item is type "1", the second
     * flag is skipped.
     */
    private void setKnowledgeInfoData(){
        ArrayList<KnowledgeInfo> tempList = new ArrayList<>();
        int index = 0;
        for (KnowledgeInfo knowledgeInfo: mDataSource){
            if (knowledgeInfo.articleType.equals("1")){
                tempList.add(knowledgeInfo);
            }
        }
        index = tempList.size();
        if (index>0){
            tempList.get(0).isFirst = true;
        }
        for (KnowledgeInfo knowledgeInfo: mDataSource){
           if (!knowledgeInfo.articleType.equals("1")){
               tempList.add(knowledgeInfo);
           }
        }
        if (tempList.size()>index){
            tempList.get(index).isFirst = true;
        }
        mDataSource.clear();
        mDataSource.addAll(tempList);
        mAdapter.updateData(mDataSource);
    }
}
