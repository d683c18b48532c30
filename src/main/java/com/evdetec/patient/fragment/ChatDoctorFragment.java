package com.evdetec.patient.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.ChatActivity;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.doctor.activity.DoctorHomeActivity_;
import com.evdetec.patient.doctor.adapter.ChatDoctorAdapter;
import com.evdetec.patient.doctor.entity.ChatDoctor;
import com.evdetec.patient.doctor.view.ChatDoctorListFooter;
import com.evdetec.patient.doctor.view.ChatDoctorListFooter_;
import com.evdetec.patient.doctor.view.ChatDoctorListHeader;
import com.evdetec.patient.doctor.view.ChatDoctorListHeader_;
import com.evdetec.patient.event.EventTypeUnReadCount;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.fragment.BasePullRefreshListViewFragment;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

@EFragment(R.layout.fragment_chat_doctor)
public class ChatDoctorFragment extends BasePullRefreshListViewFragment<ChatDoctor> implements AdapterView.OnItemLongClickListener {

	@Bean
	UserUtility mUserUtility;
	
	private int mDoctorCount = 0,mDieticianCount = 0;
	int mUnReadCount = 0;
	ChatDoctorListHeader mHeaderView;
	ChatDoctorListFooter mFooterView;
	
	@Override
	@AfterViews
	public void initData() {
		super.initData();
		initActionBar();
		mActionBar.setNavTitle("医服务");
		mActionBar.hideNavLeft();
		mPullRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
	}

	@Override
	public HashMap<String, Object> initParams() {
		HashMap<String, Object> params = CommonUtility.Utility.getJSONCacheGetMap(fragment);

		return params;
	}

	@Override
	public String initUrl() {
		return "/weitang/messages/patients/message_threads";
	}

	@Override
	public TAdapter<ChatDoctor> initAdapter() {
		return new ChatDoctorAdapter(activity);
	}
	
	@Override
	public void initListViewOperate() {
		mHeaderView = ChatDoctorListHeader_.build(activity);
		mPullRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
		mFooterView = ChatDoctorListFooter_.build(activity);
		mPullRefreshListView.getRefreshableView().addFooterView(mFooterView);
		if (!mUserUtility.isLogin()) {
			mHeaderView.setLoginPanelVisibility(View.VISIBLE);
			mFooterView.setVisibility(View.GONE);
			mPullRefreshListView.setPullRefreshEnabled(false);
		} else {
			mPullRefreshListView.setPullRefreshEnabled(true);
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListViewItemClick(ChatDoctor entity) {
		if(!CommonUtility.Utility.isNull(entity)){
			if(0 != entity.unread){
				getAndSendUnReadCount(entity.unread);
				entity.unread = 0;
				mAdapter.notifyDataSetChanged();
			}
			if(entity.getDoctor().isRecommend){
				ActionInfo mActionInfo = new ActionInfo(38);
				WApplication.mReport.saveOnClick(activity, mActionInfo);
				DoctorHomeActivity_.intent(activity).mDoctor(entity.getDoctor()).start();
			}else{
				ChatActivity_.intent(activity).mChatDoctor(entity).start();
			}
		}
	}

	@Override
	public List<ChatDoctor> parseData(JSONObject jo) {
		mDoctorCount = 0;
		mDieticianCount = 0;
		int hiddenDoctorUnReadCount = 0;
		List<ChatDoctor> list = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jo.optJSONArray(mRespKey), ChatDoctor.class);
		ArrayList<ChatDoctor> tempChatDoctors = new ArrayList<ChatDoctor>();
		mUnReadCount = 0;
		for (int i = 0; i < list.size(); i++) {
			ChatDoctor chatDoctor = list.get(i);
			Doctor doctor = chatDoctor.getDoctor();
			if (!CommonUtility.Utility.isNull(doctor)) {
				if(!chatDoctor.isHidden){
					if (doctor.isSystem()) {
						if (101 == doctor.getUserId()) {
							mFooterView.setAssistant(this ,list.get(i));
						}
						tempChatDoctors.add(chatDoctor);
					} else {
						if (doctor.isDoctor()) {
							mDoctorCount++;
						} else if (doctor.isDietician()) {
							mDieticianCount++;
						}
					}
					mUnReadCount = mUnReadCount + chatDoctor.unread;
				}else{
					tempChatDoctors.add(chatDoctor);
					hiddenDoctorUnReadCount = hiddenDoctorUnReadCount + chatDoctor.unread;
				}
			}
		}
		list.removeAll(tempChatDoctors);
		if (!jo.optBoolean("isCache") && (0 == mDoctorCount || 0 == mDieticianCount)) {
			HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
			mRequestInterceptor.request(activity, "/weitang/doctors/patients/recommend", params, this,
					R.id.request_2);
		}
		try{
			int hiddenAmount = jo.optJSONObject("extendedProperties").optInt("hiddenAmount");
			if(hiddenAmount > 0){
				mFooterView.setFindBackDoctorVisible(View.VISIBLE);
				mFooterView.setFindBackDoctorUnReadCount(hiddenDoctorUnReadCount);
			}else{
				mFooterView.setFindBackDoctorVisible(View.GONE);
				mFooterView.setFindBackDoctorUnReadCount(0);
			}
		}catch (Exception e){
			mFooterView.setFindBackDoctorVisible(View.GONE);
		}
		getAndSendUnReadCount(0);

		return list;
	}

	@Override
	public int initPageSize() {
		return 0;
	}

	@Override
	public boolean isAutoLoading() {
		return mUserUtility.isLogin();
	}
	
	public void getAndSendUnReadCount(int min){
		mUnReadCount -= min;
		EventBus.getDefault().post(new EventTypeUnReadCount(mUnReadCount));
	}
	
	private ChatDoctor mChatDoctor;
	
	@Override
	public void onSuccess(EventTypeRequest event) {
		super.onSuccess(event);
		switch (event.getTag()) {
		case R.id.request_1:
			if(!CommonUtility.Utility.isNull(mChatDoctor)){
				mDataSource.remove(mChatDoctor);
				mAdapter.notifyDataSetChanged();
				getAndSendUnReadCount(mChatDoctor.unread);
				mFooterView.setFindBackDoctorVisible(View.VISIBLE);
				if(mChatDoctor.unread > 0){
					mFooterView.setFindBackDoctorUnReadCount(mChatDoctor.unread);
				}
				mChatDoctor = null;
			}
			break;
		case R.id.request_2:
			JSONObject jo = event.getData();
			ArrayList<Doctor> result = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jo.optJSONArray("itemList"),
					Doctor.class);
			for (Doctor doctor : result) {
				if (0 == mDoctorCount && doctor.isDoctor()) {
					addDoctor2DataSource(doctor);
					mDoctorCount++;
				} else if (0 == mDieticianCount && doctor.isDietician()) {
					addDoctor2DataSource(doctor);
					mDieticianCount++;
				}
				doctor.isRecommend = true;

			}
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	void addDoctor2DataSource(Doctor doctor) {
		ChatDoctor mChatDoctor = new ChatDoctor();
		mChatDoctor.users = new Doctor[1];
		doctor.isRecommend = true;
		mChatDoctor.users[0] = doctor;
		mDataSource.add(mChatDoctor);
	}
	
	@Override
	public void onLoginOrLogout(EventTypeLoginOrLogout event) {
		
		int loginStatus = event.getLoginStatus();
		
		// Get the login state
		if (loginStatus == 1) {
			mHeaderView.setLoginPanelVisibility(View.GONE);
			mFooterView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setPullRefreshEnabled(true);
			// Refresh chat list when logged in successfully
			mPullRefreshListView.doPullRefreshing(true);
		} else {
			mPullRefreshListView.setPullRefreshEnabled(false);
			mHeaderView.setLoginPanelVisibility(View.VISIBLE);
			mFooterView.setVisibility(View.GONE);
			mDataSource.clear();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onEventMainThread(EventTypePushRefresh event) {
		String simpleName = event.classType;
		if (getClass().getSimpleName().equals(simpleName)) {
			ChatMessage chatMessage = (ChatMessage)event.getObject();
			if(!CommonUtility.Utility.isNull(chatMessage)){
				boolean isAdd = false;
				for (ChatDoctor chatDoctor : mDataSource) {
					if (chatDoctor.threadId.equals(chatMessage.threadId)) {
						chatDoctor.latestMessage.msg = chatMessage.msg;
						chatDoctor.latestMessage.extra = chatMessage.extra;
						chatDoctor.latestMessage.msgType = chatMessage.msgType;
						if (chatDoctor.getDoctor().getUserId() == chatMessage.fromUserId) {
							chatDoctor.unread++;
						}
						if (CommonUtility.UIUtility.isActivityOnTop(activity, ChatActivity_.class)) {
							Doctor doctor = ChatActivity.getDoctor();
							if (!CommonUtility.Utility.isNull(doctor) && chatDoctor.getDoctor().getUserId() == doctor.getUserId()) {
								chatDoctor.unread = 0;
							}
						}
						if (chatDoctor.unread > 0) {
							getAndSendUnReadCount(-1);
						}
						isAdd = true;
						break;
					}
				}
				if (!isAdd) {
					if(chatMessage.fromUserId != mUserUtility.getUserEntity().getUserId()
							&& !Doctor.isSystem(chatMessage.fromUserId)){
						mFooterView.setFindBackDoctorUnReadCount(1);
					}else{
						if(chatMessage.fromUserId != mUserUtility.getUserEntity().getUserId()){
							mFooterView.setAssistantUnRead(1);
						}
						mFooterView.setChatMessage(chatMessage);
					}
				}
				mAdapter.notifyDataSetChanged();
			}else{
				getData();
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final ChatDoctor chatDoctor = (ChatDoctor)CommonUtility.UIUtility.getObjFromView(view);
		if(!CommonUtility.Utility.isNull(chatDoctor)){
			if(!chatDoctor.getDoctor().isRecommend){
				final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "隐藏与" + chatDoctor.getDoctor().name + "医生的对话吗？");
				dialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mChatDoctor = chatDoctor;
						HashMap<String, Object> params = CommonUtility.Utility.getJSONPutMap();
						params.put("threadId", chatDoctor.threadId);
						params.put("isHidden", true);
						mRequestInterceptor.request(activity ,
								"/weitang/messages/message_threads/patients/hidden/", params,
								fragment, R.id.request_1);
						dialog.dismiss();
					}
				});
			}
		}
		return true;
	}
}
