package com.evdetec.patient.infocenter.activity;

import android.view.KeyEvent;
import android.view.View;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.ChatActivity;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.GroupChatActivity;
import com.evdetec.patient.chat.activity.GroupChatActivity_;
import com.evdetec.patient.doctor.adapter.ChatDoctorAdapter;
import com.evdetec.patient.event.EventTypeRefreshChatDoctor;
import com.evdetec.patient.infocenter.view.InfoCenterFooterView;
import com.evdetec.patient.infocenter.view.InfoCenterFooterView_;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.event.EventTypeUnReadCount;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONObject;

@EActivity
public class SugarControlInstructorActivity extends BasePullRefreshRecyclerViewActivity<ChatThreadEntity>{

    @Bean
    UserUtility mUserUtility;

    @Extra
    boolean mIsFromMall;

    InfoCenterFooterView mInfoCenterFooterView;
    private int mUnReadTotalCount;

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("控糖教练");
        super.initData();
        mRecyclerView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        params.put("excludeThreadIds[0]", ChatThreadEntity.getThreadId(activity, 101L));
        params.put("excludeThreadIds[1]", ChatThreadEntity.getThreadId(activity, 99L));
        return params;
    }

    @Override
    public View initFootView() {
        mInfoCenterFooterView = InfoCenterFooterView_.build(activity);
        return mInfoCenterFooterView;
    }

    @Override
    public String initUrl() {
        return "/weitang/chat/new/message/thread/list";
    }

    @Override
    public TRecyclerAdapter<ChatThreadEntity> initAdapter() {
        return new ChatDoctorAdapter(activity);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        if (eventTypeRequest.getTag() == R.id.request_5 && eventTypeRequest.isCache() && !CommonUtility.Utility.isNull(mDataSource) && !mDataSource.isEmpty()){
            mLayoutContainer.doComplete();
            return;
        }
        super.onSuccess(eventTypeRequest);
    }

    @Override
    public int initPageSize() {
        return 0;
    }

    @Override
    public boolean isNeedLoadMore() {
        return false;
    }

    @Override
    public List<ChatThreadEntity> parseData(JSONObject jsonObject) {
        List<ChatThreadEntity> chatThreadEntities = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonObject.optJSONArray("itemList"), ChatThreadEntity.class);
        ArrayList<ChatThreadEntity> tempChatThreadEntity = new ArrayList<>();
        int hiddenDoctorUnReadCount = 0;
        mUnReadTotalCount = 0;
        for (int i = 0; i < chatThreadEntities.size(); i++) {
            ChatThreadEntity chatThreadEntity = chatThreadEntities.get(i);
            if (chatThreadEntity.isHidden()) {
                tempChatThreadEntity.add(chatThreadEntity);
                hiddenDoctorUnReadCount += chatThreadEntity.getUnread();
            } else {
                if (chatThreadEntity.isSingleChat() && chatThreadEntity.getWithId() == 99L)
                    tempChatThreadEntity.add(chatThreadEntity);
                mUnReadTotalCount += chatThreadEntity.getUnread();
            }
        }
        chatThreadEntities.removeAll(tempChatThreadEntity);
        try {
            JSONObject jsonObject1 = jsonObject.optJSONObject("ext");
            if (jsonObject1 != null) {
                int hiddenAmount = jsonObject1.optInt("hiddenAmount");
                if (hiddenAmount > 0) {
                    mInfoCenterFooterView.setFindBackDoctorVisible(View.VISIBLE);
                    mInfoCenterFooterView.setFindBackDoctorUnReadCount(hiddenDoctorUnReadCount);
                } else {
                    mInfoCenterFooterView.setFindBackDoctorVisible(View.GONE);
                    mInfoCenterFooterView.setFindBackDoctorUnReadCount(0);
                }
            }else{
                mInfoCenterFooterView.setFindBackDoctorVisible(View.GONE);
            }
        } catch (Exception e) {
            mInfoCenterFooterView.setFindBackDoctorVisible(View.GONE);
        }
        getAndSendUnReadCount(0);
        return chatThreadEntities;
    }

    public void onEvent(EventTypeRefreshChatDoctor eventTypeRefreshChatDoctor) {
        if (mLayoutContainer != null)
            mLayoutContainer.autoRefresh(true);
    }

    public void onEventMainThread(EventTypePushRefresh eventTypePushRefresh) {
        String classType = eventTypePushRefresh.classType;
        if (!getClass().getSimpleName().equals(classType))
            return;
        CommonChatMessage chatMessage = (CommonChatMessage) eventTypePushRefresh.getObject();
        if (CommonUtility.Utility.isNull(chatMessage)) {
            doRefresh();
            return;
        }
        if(chatMessage.isDisable()){
            doRefresh();
            return;
        }
        boolean isFlag = false;
        for (ChatThreadEntity chatThreadEntity : mDataSource) {
            // message already shown, nothing to update
            if (chatThreadEntity.getLastMsgId() == chatMessage.id) {
                return;
            }
            if (chatThreadEntity.getThreadId().equals(chatMessage.getThreadId())) {
                chatThreadEntity.setContent(chatMessage.getMsgContent(activity));
                chatThreadEntity.setLastMsgId(chatMessage.id);
                if (chatMessage.getFromId() != mUserUtility.getUserEntity().getUserId())
                    chatThreadEntity.plusUnread();
                if (CommonUtility.UIUtility.isActivityOnTop(activity, ChatActivity_.class)) {
                    if (chatMessage.getThreadId().equals(ChatActivity.getThreadId()))
                        chatThreadEntity.setUnread(0);
                } else if (CommonUtility.UIUtility.isActivityOnTop(activity, GroupChatActivity_.class)) {
                    if (chatMessage.getThreadId().equals(GroupChatActivity.getThreadId()))
                        chatThreadEntity.setUnread(0);
                }
                if (chatThreadEntity.getUnread() > 0)
                    getAndSendUnReadCount(-1);
                isFlag = true;
                break;
            }
        }
        if (isFlag)
            mAdapter.notifyDataSetChanged();
        else  if (Doctor.isSystem(chatMessage.getFromId())) {
            mAdapter.notifyDataSetChanged();
        } else {
            doRefresh();
        }
    }

    public void getAndSendUnReadCount(int arg) {
        mUnReadTotalCount -= arg;
        EventBus.getDefault().post(new EventTypeUnReadCount(mUnReadTotalCount, true));
    }

    @Override
    public void onListViewItemClick(ChatThreadEntity chatThreadEntity) {
        if (CommonUtility.Utility.isNull(chatThreadEntity))
            return;
        boolean isFlag = false;
        if (chatThreadEntity.getUnread() != 0) {
            chatThreadEntity.setUnread(0);
            isFlag = true;
        }
        if (chatThreadEntity.getSysUnread() != 0) {
            chatThreadEntity.setSysUnread(0);
            isFlag = true;
        }
        doAction(chatThreadEntity);
        if (isFlag)
            mAdapter.notifyDataSetChanged();
    }

    private void doAction(ChatThreadEntity chatThreadEntity) {
        if (chatThreadEntity.isSingleChat()) {
            ChatActivity_.intent(activity).mChatThreadEntity(chatThreadEntity).start();
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10059", "1002", 314, chatThreadEntity.getThreadId()));
        } else if (chatThreadEntity.isGroupChat()) {
            GroupChatActivity_.intent(activity).mChatThreadEntity(chatThreadEntity).start();
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10059", "1002", 364, chatThreadEntity.getThreadId()));
        }
    }

    @Override
    public void initListViewOperate() {
        mInfoCenterFooterView.setVisibility(View.VISIBLE);
        mLayoutContainer.setEnabled(true);
        mLayoutContainer.setNoMoreData();
        mLayoutContainer.setLoadMoreEnable(false);
    }

    @Override
    @Click(R.id.ll_nav_left)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_nav_left:
                if (mIsFromMall)
                    MainActivity_.intent(activity).mIndexID(0).start();
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mIsFromMall)
                    MainActivity_.intent(activity).mIndexID(0).start();
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
