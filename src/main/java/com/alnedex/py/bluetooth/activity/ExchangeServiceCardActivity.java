/*
 * Lists the patient's service cards in a pull-to-refresh view and activates a card once the user
 * confirms. The base class loads the list from initUrl, using initParams, into the adapter
 * returned by initAdapter. An EventUseServiceCard shows a confirmation and then posts the card
 * code. The request_2 reply broadcasts EventServiceCardAmount and builds a chat thread entity for
 * the card's doctor, while EventServiceCardStatus reloads the list.
 */
package com.alnedex.py.bluetooth.activity;

import android.view.View;

import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.R;
import com.alnedex.py.bluetooth.adapter.MyServiceCardAdapter;
import com.alnedex.py.bluetooth.entity.ServiceCard;
import com.alnedex.py.bluetooth.event.EventServiceCardAmount;
import com.alnedex.py.bluetooth.event.EventServiceCardStatus;
import com.alnedex.py.bluetooth.event.EventUseServiceCard;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class ExchangeServiceCardActivity extends BasePullRefreshRecyclerViewActivity<ServiceCard> {

    @Bean
    UserUtility mUserEntity;
    private ChatThreadEntity mChatThreadEntity;
    private Doctor mDoctor;
    private MyServiceCardAdapter mAdapter;
    private Patient mPatient;

    @AfterViews
    void initViews() {
        // initAdapter returns this field, so it is assigned before super.initData() runs.
        mAdapter = new MyServiceCardAdapter(activity);
        super.initData();
        initActionBar();
        mActionBar.setNavTitle("服务卡");

        mPatient = mUserEntity.getUserEntity();
    }

    @Override
    public void initListViewOperate() {
        super.initListViewOperate();
    }

    public void onEvent(final EventUseServiceCard eventUseServiceCard) {
        // The prompt joins the doctor's name and role with the service name; the code is posted
        // only when the user confirms.
        final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, CommonUtility.formatString(
                "您确定要立即激活", eventUseServiceCard.getDoctor().name, eventUseServiceCard.getDoctor().getRoleName(activity), "的", eventUseServiceCard.getServiceName(), "服务吗?"));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postUseServiceCard(eventUseServiceCard.getCode());
                // The doctor is kept so that newChatDoctor can build the chat thread for that
                // doctor when the request_2 reply arrives.
                mDoctor = eventUseServiceCard.getDoctor();
                dialog.dismiss();
            }
        });
    }

    public void onEvent(EventServiceCardStatus event) {
        // A changed card status reloads the list from the server.
        mLayoutContainer.autoRefresh();
    }

    @Override
    public View initFootView() {
        return super.initFootView();
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap();
    }

    @Override
    public String initUrl() {
        return "/weitang/serviceCard/patient/findMyAllServiceCardItems";
    }

    @Override
    public TRecyclerAdapter initAdapter() {
        return mAdapter;
    }

    private void postUseServiceCard(String serviceCardCodeStr) {
        HashMap<String, Object> paramsMap = NetUtility.getJSONPostMap();
        paramsMap.put("serviceCardCode", serviceCardCodeStr);
        // The reply is matched in onSuccess by the tag request_2.
        mRequestInterceptor.request(activity, "/weitang/serviceCard/patient/useServiceCard", paramsMap, this, R.id.request_2, true);
    }

    private void newChatDoctor() {
        // Relies on mDoctor, which is set only when a card activation is confirmed in the dialog.
        mChatThreadEntity = ChatThreadEntity.getChatThreadEntity(activity, mDoctor.getUserId(), mDoctor.name, mDoctor.avatar);
    }


    @Override
    public void onSuccess(EventTypeRequest eventRequest) {
        super.onSuccess(eventRequest);
        int tag = eventRequest.getTag();
        if (tag == R.id.request_5) {
            // When the data source is empty after this reply, the list shows a message asking for
            // an activation code.
            if (mDataSource.size() <= 0) {
                mLayoutContainer.setNoMoreData("您暂无卡券，请先输入服务卡激活码");
            }
        } else if (tag == R.id.request_2) {
            EventBus.getDefault().post(new EventServiceCardAmount());
            newChatDoctor();
        }
    }
}
