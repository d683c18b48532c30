/*
 * Pull-to-refresh list of issues fetched from /weitang/issue/list, with a header view above the
 * rows. The base list activity's hooks supply the params, the URL and the adapter. Tapping a row
 * opens QuestionDetailActivity with that Issue as an extra.
 */
package com.evdetec.patient.question.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.question.adapter.IssueAdapter;
import com.evdetec.patient.question.entity.Issue;
import com.evdetec.patient.question.view.EveryoneAskHeaderView_;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_common_pull_listview)
public class EveryoneAskActivity extends BasePullRefreshListViewActivity<Issue> {
    @AfterViews
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("大家都在问");
        // super.initData is called only after the action bar is set up and titled.
        super.initData();
    }

    @Override
    public View initHeaderView() {
        return EveryoneAskHeaderView_.build(activity);
    }

    @Override
    public Params initParams() {
        // Plain GET params with no keyword or size, unlike SearchQuestionActivity on the same
        // endpoint.
        return NetUtility.getJSONGetMap();
    }

    @Override
    public String initUrl() {
        return "/weitang/issue/list";
    }

    @Override
    public TAdapter<Issue> initAdapter() {
        return new IssueAdapter(activity);
    }

    @Override
    public void onListViewItemClick(Issue entity) {
        QuestionDetailActivity_.intent(activity).mIssue(entity).start();
    }
}
