/*
 * Shows the patient's friends and relatives from "/weitang/friends/patients/list" in a
 * pull-to-refresh list with load-more turned off, plus a footer row for adding someone. Tapping a
 * row opens FriendsInformationActivity_ with that Friend, while the footer opens the same screen
 * with no friend. An EventTypeUpdateMyFriends event forces a refresh, so changes from that screen
 * appear here.
 */
package com.alnedex.py.personal.activity;

import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.personal.adapter.MyFriendsAdapter;
import com.alnedex.py.personal.entity.Friend;
import com.alnedex.py.personal.event.EventTypeUpdateMyFriends;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public class MyFriendsActivity extends BasePullRefreshRecyclerViewActivity<Friend> {

    @AfterViews
	void initViews() {
		initActionBar();
		mActionBar.setNavTitle("我的亲友");
		initData();
		// The cast requires the container's layout params to be MarginLayoutParams; any other type
		// throws ClassCastException. The margin is set after initData has already been called.
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mLayoutContainer.getLayoutParams();
		marginLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.size_dp_10);
	}

	@Override
	protected void onResume() {
	    super.onResume();

	    PYApplication.mReport.saveOnClick(activity, new ActionInfo("10006", "1000", 88));
	}

	@Override
	public View initFootView() {
		View view = CommonUtility.UIUtility.inflate(activity, R.layout.view_my_friend_foot);
		// The footer's add row routes its clicks to this activity's onClick.
		view.findViewById(R.id.effectLinear_add_friends).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// The base handler runs first; this method then handles only the add-friends row.
		super.onClick(v);
		if (v.getId() == R.id.effectLinear_add_friends) {
			PYApplication.mReport.saveOnClick(activity, new ActionInfo("10006", "1001", 131));
			FriendsInformationActivity_.intent(activity).start();
		}
	}

	@Override
	public void onListViewItemClick(Friend entity) {
		// Passes the tapped Friend, unlike the footer, which starts the same screen without one.
		FriendsInformationActivity_.intent(activity).mFriend(entity).start();
	}

	@Override
	public Params initParams() {
		return NetUtility.getJSONGetMap();
	}

	@Override
	public String initUrl() {
		return "/weitang/friends/patients/list";
	}

	@Override
	public void initListViewOperate() {
		// With load-more disabled, the list can be reloaded only by refreshing.
		mLayoutContainer.setLoadMoreEnable(false);
	}

	@Override
    public TRecyclerAdapter<Friend> initAdapter() {
	    return new MyFriendsAdapter(activity);
    }
	
	public void onEvent(EventTypeUpdateMyFriends eventTypeUpdateMyFriends) {
		// Unlike the other screens here, this refresh passes true to autoRefresh.
		mLayoutContainer.autoRefresh(true);
	}
}
