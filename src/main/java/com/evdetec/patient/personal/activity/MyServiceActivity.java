/*
 * Shows the signed-in patient's service orders in a pull-to-refresh list, which the base class
 * loads from the order list URL with a plain GET parameter map and MyServiceAdapter draws. Request
 * results come back through onSuccess and onFail. When the first page fails, onFail falls back to
 * getNewServiceList, which fetches the patient's newer-style services and shows only those.
 * New-comment and service-update events restart the pull refresh. Tapping a row opens a chat or a
 * closed service's details, depending on the row's type and state.
 */
package com.evdetec.patient.personal.activity;

import android.content.Context;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.ServiceDetailsActivity_;
import com.evdetec.patient.event.EventTypeNewServiceComment;
import com.evdetec.patient.personal.adpter.MyServiceAdapter;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.api.INewServiceRegisterService;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.NewServiceDetails;
import com.alnedex.pd.chat.entity.ServiceDetails;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.service.event.EventUpdateService;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity(R.layout.activity_common_pull_listview)
public class MyServiceActivity extends BasePullRefreshListViewActivity<ServiceDetails>{

	/**
	 * Set in initData and read by getNewServiceList for its patientId parameter, so it has to be
	 * loaded before that request is made.
	 */
	private Patient mPatient; // 患者

	private List<ServiceDetails> newServiceHistoryList = new ArrayList<ServiceDetails>();

	@Override
	protected void onResume() {
		super.onResume();
		PYApplication.mReport.saveOnClick(activity, new ActionInfo("10039", "1000", 88));
	}

	/**
	 * A new service comment re-runs the pull refresh, so the list is reloaded with the new state.
	 */
	public void onEventMainThread(EventTypeNewServiceComment event){
		mPullRefreshListView.doPullRefreshing(true);
	}

	@Override
	@AfterViews
	public void initData() {
		// The patient is read before super.initData, so it is already in place when the base setup
		// runs.
		mPatient = UserUtility_.getInstance_(activity).getUserEntity();
		super.initData();
		initActionBar(); // 设置actionBar
		mActionBar.setNavTitle("我的服务");
		mPullRefreshListView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.c_eee));
	}

	@Override
	public Params initParams() {
		return NetUtility.getJSONGetMap();
	}

	@Override
	public String initUrl() {
		return "/weitang/services/order/list";
	}

	@Override
	public TAdapter<ServiceDetails> initAdapter() {
		return new MyServiceAdapter(activity);
	}

	/**
	 * 获取预约服务的列表
	 * */
	public void getNewServiceList(final List<ServiceDetails> oldServices) {
		// Results are merged into oldServices, which the caller supplies. On failure the data
		// source is replaced by that list as given; on success it is replaced by the merged list
		// unless itemList is empty.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("patientId", mPatient.getUserId());
		ApiProcess_.getInstance_(activity).executeWithoutShowErrorAndDialog(activity, ServiceManager.createService(activity, INewServiceRegisterService.class).getNewService(param),
				new OnApiCallBackListener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						List<ServiceDetails> newService = new ArrayList<ServiceDetails>();
						List<NewServiceDetails> newServiceDetailsList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(
										response.optJSONArray("itemList"),
										NewServiceDetails.class);
						// A missing or empty itemList leaves the screen untouched on success. Only
						// rows with a status from 2 to 5 inclusive are kept.
						if(null != newServiceDetailsList && newServiceDetailsList.size() > 0){
							for (NewServiceDetails newServiceDetails : newServiceDetailsList) {
								if(newServiceDetails.getStatus() >= 2 && newServiceDetails.getStatus() <= 5){
									newService.add(new ServiceDetails(newServiceDetails));
									// Each kept row goes in at index 0, so the response order is
									// reversed. Items A (status 2), B (status 6) and C (status 3)
									// give [C, A] ahead of any old entries.
									oldServices.add(0, new ServiceDetails(newServiceDetails));  // 这里将新服务的列表插入到列表的前面
								}
							}
							// The adapter's backing list is cleared and refilled from oldServices,
							// so it shows exactly the merged list.
							mDataSource.clear();
							mDataSource.addAll(oldServices);
							mAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFail(Context context, ApiProcess.Params params, JSONObject response) {
						// On failure the old entries are still shown. Since onFail passes an empty
						// list, a failed fallback leaves the list empty.
						super.onFail(context, params, response);
						mDataSource.clear();
						mDataSource.addAll(oldServices);
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onSuccess(EventTypeRequest event) {
		// Only responses tagged request_5 are handled here; other tags are ignored.
		if (event.getTag() == R.id.request_5) {
			mPullRefreshListView.doComplete();
			mData = event.getData();
			List<ServiceDetails> tempList = parseData(event.getData());
			// A full page means more rows may follow. With mPageSize 10, ten rows turn scroll
			// loading on and seven turn it off. A page size of 0 always counts as the last page.
			if (tempList.size() >= mPageSize && mPageSize != 0) {
				if (isHideFooterView())
				{
					mPullRefreshListView.setScrollLoadEnabled(true);
				}
				mPullRefreshListView.setHasMoreData(true);
			} else {
				if (isHideFooterView())
					mPullRefreshListView.setScrollLoadEnabled(false);
				else {
					mPullRefreshListView.getFooterLoadingLayout().setHintText(
							mFooterTip);
					mPullRefreshListView.setHasMoreData(false);
				}
			}
			// Page 0 is a fresh load, so earlier rows are dropped before appending; later pages
			// append to what is there.
			if (mCurrentPage == 0)
				mDataSource.clear();
			mDataSource.addAll(tempList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFail(EventTypeRequest event) {
		super.onFail(event);
		// Only a failed first page falls back to the newer-style service list. It starts from an
		// empty list, so only those services appear.
		if (mCurrentPage == 0) {
			getNewServiceList(new ArrayList<ServiceDetails>());
		}
	}

	@Override
	public void onListViewItemClick(ServiceDetails serviceDetails) {
		WApplication.mReport.saveOnClick(activity, new ActionInfo("10039", "1001", 64,
				CommonUtility.formatString(serviceDetails.doctorUserId),
				CommonUtility.formatString(serviceDetails.serviceId)));
		// serviceType -1 marks a row built from NewServiceDetails. Of those rows, only status 2
		// opens anything: a chat thread built from the thread id and the JkglsSummary id, name and
		// avatar.
		if (serviceDetails.serviceType == -1){ // 新服务线
			NewServiceDetails newServiceDetails = serviceDetails.getNewServiceDetails();
			switch(newServiceDetails.getStatus()){
			case 2:
				if(newServiceDetails.getStatus() == 2){  // 已派单状态转到聊天窗口
					ChatActivity_.intent(activity)
					.mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(activity, 
							  newServiceDetails.getThreadId()+"", 
							  newServiceDetails.getJkglsSummary().getId(), 
							  newServiceDetails.getJkglsSummary().getName(),
							  newServiceDetails.getJkglsSummary().getAvatar()
							  ))
					.start();
				}
				break;
			}
		}else{
			// Any other row opens the service details when the service is closed, passing a Doctor
			// that carries only id and name; an open service goes to the doctor chat instead.
			if (serviceDetails.isClosed()) {
				Doctor doctor = new Doctor();
				doctor.userId = serviceDetails.doctorUserId;
				doctor.name = serviceDetails.doctorName;
				ServiceDetailsActivity_.intent(activity).mDoctor(doctor).mServiceId(String.valueOf(serviceDetails.serviceId)).start();
			}else{
				ChatActivity_.intent(activity).mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(activity, serviceDetails.doctorUserId, serviceDetails.doctorName)).start();
			}
		}
	}

	@Override
	public boolean isHideFooterView()
	{
		// Returning true makes onSuccess switch scroll loading on or off instead of setting the
		// footer hint text.
		return true;
	}


	public void onEvent(EventUpdateService event)
	{
		// A service update reloads the list through the same pull refresh as a new comment.
		mPullRefreshListView.doPullRefreshing(true);
	}
}
