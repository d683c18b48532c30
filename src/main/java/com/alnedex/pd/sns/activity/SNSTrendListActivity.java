package com.alnedex.pd.sns.activity;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.pd.sns.adapter.SNSTrendAdapter;
import com.alnedex.pd.sns.entity.SNSTrend;
import com.alnedex.pd.sns.event.SNSOperateEvent;

import org.androidannotations.annotations.EActivity;

/**
 * A list of community posts (/weitang/bbs/trends/list; the subclass narrows it by its
 * parameters: a user's, a topic's), page after page; a tapped post opens, and the list loads anew
 * when a post is published or deleted.
 */
@EActivity
public abstract class SNSTrendListActivity extends BasePullRefreshRecyclerViewActivity<SNSTrend> {

    @Override
    public String initUrl() {
        return "/weitang/bbs/trends/list";
    }

    @Override
    public TRecyclerAdapter<SNSTrend> initAdapter() {
        return new SNSTrendAdapter(activity);
    }

    @Override
    public void onListViewItemClick(SNSTrend trend) {
        SNSDetailActivity_.intent(activity).mTrendId(trend.id).start();
    }

    public void onEventMainThread(SNSOperateEvent event) {
        doRefresh();
    }
}
