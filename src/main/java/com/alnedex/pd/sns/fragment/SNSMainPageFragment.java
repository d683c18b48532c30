package com.alnedex.pd.sns.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.fragment.BasePullRefreshRecyclerViewFragment;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.widget.searchview.SearchView;
import com.alnedex.pd.R;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.pd.sns.activity.SNSDetailActivity_;
import com.alnedex.pd.sns.activity.SNSMineActivity_;
import com.alnedex.pd.sns.activity.SNSTopicListActivity_;
import com.alnedex.pd.sns.adapter.SNSTrendAdapter;
import com.alnedex.pd.sns.entity.SNSTrend;
import com.alnedex.pd.sns.event.SNSOperateEvent;
import com.alnedex.pd.sns.i.IActivity;
import com.alnedex.pd.social.activity.SocialRecommendActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The community tab: everyone's newest posts (/weitang/bbs/trends/list), page after page, pulled
 * down to refresh; a tapped post opens. Its bar leads to writing a post, the topics, the
 * recommended fellow patients and one's own posts, and its search icon opens the main screen's
 * search bar (setOnSearchOpenListener), whose words narrow the posts to those holding them
 * (an empty search shows all again).
 */
@EFragment
public abstract class SNSMainPageFragment extends BasePullRefreshRecyclerViewFragment<SNSTrend>
        implements SearchView.OnQueryTextListener {

    private IActivity mIActivity;

    /** The main screen whose search bar the search icon opens. */
    public void setOnSearchOpenListener(IActivity iActivity) {
        mIActivity = iActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_sns_main_page, container, false);
    }

    @AfterViews
    public void initView() {
        initData();
    }

    @Override
    public String initUrl() {
        return "/weitang/bbs/trends/list";
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap();
    }

    @Override
    public TRecyclerAdapter<SNSTrend> initAdapter() {
        return new SNSTrendAdapter(activity);
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public void onListViewItemClick(SNSTrend trend) {
        SNSDetailActivity_.intent(activity).mTrendId(trend.id).start();
    }

    @Click({R.id.mImageSearch, R.id.mTextPublish, R.id.mTextTopics, R.id.mTextRecommend, R.id.mTextMine})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mImageSearch:
                mIActivity.openSearch();
                break;
            case R.id.mTextPublish:
                NewTrendsActivity_.intent(activity).start();
                break;
            case R.id.mTextTopics:
                SNSTopicListActivity_.intent(activity).start();
                break;
            case R.id.mTextRecommend:
                SocialRecommendActivity_.intent(activity).start();
                break;
            case R.id.mTextMine:
                SNSMineActivity_.intent(activity).start();
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Closing empties the bar (onQueryTextChange), so it closes before the words are kept.
        mIActivity.closeSearch();
        mParams.put("keyword", query);
        doRefresh();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText) && mParams.remove("keyword") != null) {
            doRefresh();
        }
        return false;
    }

    public void onEventMainThread(SNSOperateEvent event) {
        doRefresh();
    }
}
