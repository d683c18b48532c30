package com.alnedex.pd.patient.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.widget.pullrefresh.PullToRefreshBase;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Rcd;

import org.androidannotations.annotations.EActivity;

/**
 * A list of records (Rcd) in a pull-to-refresh list with a title bar. Each page (the first on a
 * pull down, the next one at the end of the list) is loaded by getData: by default the server path
 * of initUrl; a subclass may build the answer from the local records instead and hand it to
 * onSuccess under R.id.request_5.
 */
@EActivity
public abstract class BaseCheckListActivity extends BasePullRefreshListViewActivity<Rcd> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_pull_listview);
    }

    /** Loads page mCurrentPage. */
    public void getData() {
        requestData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage = 0;
        getData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage++;
        getData();
    }
}
