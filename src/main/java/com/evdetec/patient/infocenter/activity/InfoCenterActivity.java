package com.evdetec.patient.infocenter.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.infocenter.entity.InfoCenterUnReadEntity;
import com.evdetec.patient.infocenter.view.InfoCenterHeaderView;
import com.evdetec.patient.infocenter.view.InfoCenterHeaderView_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.api.IChatService;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.event.EventTypeSendMsgXiaoBang;
import com.alnedex.pd.event.EventTypeKeFu;
import com.alnedex.pd.event.EventTypeUnReadCount;
import com.alnedex.pd.notices.event.EventTypeClearNotification;
import com.alnedex.pd.utility.PDUtility;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_info_center)
public class InfoCenterActivity extends WBaseActivity {

    @ViewById
    LinearLayout mLayoutContainer;

    @Extra
    InfoCenterUnReadEntity mInfoCenterUnReadEntity;

    @Extra
    boolean mIsFromMall;

    InfoCenterHeaderView mInfoCenterHeaderView;

    @AfterViews
    public void afterView() {

        initActionBar();
        mActionBar.setNavTitle("消息中心");
        mInfoCenterHeaderView = InfoCenterHeaderView_.build(activity);
        if (mInfoCenterUnReadEntity != null)
            mInfoCenterHeaderView.setInfoCenterUnReadStatus(mInfoCenterUnReadEntity);
        mLayoutContainer.addView(mInfoCenterHeaderView);
        getData();
    }

    void getData() {
        Params params = NetUtility.getJSONGetMap();
        params.put("threadIds[0]", ChatThreadEntity.getThreadId(activity, 99L));
        mApiProcess.execute(activity, ServiceManager.createService(activity, IChatService.class).getMessageThreadList(params),
                new OnApiCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        List<ChatThreadEntity> chatThreadEntities = CommonUtility.JSONObjectUtility.convertJSONArray2Array(
                                object.optJSONArray("itemList"), ChatThreadEntity.class);
                        if (chatThreadEntities != null && chatThreadEntities.size() > 0)
                            mInfoCenterHeaderView.setAssistant(chatThreadEntities.get(0));
                    }
                });
    }

    public void getAndSendUnReadCount(int arg) {
        EventBus.getDefault().post(new EventTypeUnReadCount());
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

    public void onEventMainThread(EventTypeKeFu eventTypeKeFu){
        mInfoCenterHeaderView.setXiaoBangUnread(PDUtility.getXiaoBangUnreadCount(activity));
    }

    public void onEventMainThread(EventTypeSendMsgXiaoBang eventTypeSendMsgXiaoBang){
        mInfoCenterHeaderView.setLastMsg();
    }

    public void onEventMainThread(EventTypeClearNotification event) {
        if (event.isPrivateLetter())
            mInfoCenterHeaderView.clearPrivateMessage();
        else
            mInfoCenterHeaderView.clearMyNews();
    }

}
