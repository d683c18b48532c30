/*
 * Lists the user's collections on a pull-to-refresh screen, using "/weitang/knowledge/my", a GET
 * params map and CollectionAdapter. afterViews sets the action bar and title before initData.
 * EventTypeArticle and EventTypeCollection events both trigger an auto refresh, so changes made on
 * other screens show up here.
 */
package com.alnedex.py.personal.activity;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.pd.entity.Collection;
import com.alnedex.pd.event.EventTypeCollection;
import com.alnedex.pd.knowledge.event.EventTypeArticle;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.personal.adapter.CollectionAdapter;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public class MyCollectionActivity extends BasePullRefreshRecyclerViewActivity<Collection> {

	@Override
	protected void onResume() {
	    super.onResume();

	    // Reports the same ActionInfo values as MyArticleActivity, so these values alone cannot
	    // tell the two screens apart.
	    PYApplication.mReport.saveOnClick(activity, new ActionInfo("10058", "1000", 88));
	}

	@AfterViews
	void afterViews() {
		initActionBar();
		mActionBar.setNavTitle("我的收藏");
		super.initData();
	}

	public void onEvent(EventTypeArticle eventTypeArticle) {
		mLayoutContainer.autoRefresh();
	}
	
	public void onEvent(EventTypeCollection eventTypeCollection) {
		mLayoutContainer.autoRefresh();
	}

	@Override
	public String initUrl() {
		return "/weitang/knowledge/my";
	}

	@Override
	public TRecyclerAdapter<Collection> initAdapter() {
		return new CollectionAdapter(activity);
	}
	
	@Override
	public Params initParams() {
		return NetUtility.getJSONGetMap();
	}
	
}
