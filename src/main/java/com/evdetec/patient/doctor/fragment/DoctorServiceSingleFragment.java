/*
 * Lists a doctor's services billed per use. The base pull-refresh list fragment gets the URL, the
 * parameters (doctor id and billingType "times") and a parser. The parser passes the service info
 * to DoctorServiceAdapter and returns the services as rows. When the adapter calls back through
 * ExChangeServiceInterface, the chat actions build a ChatDoctor for the thread shared by the
 * current user and the doctor, then launch the chat screen. The image-and-text action opens its
 * own screen with only the doctor's id.
 */
package com.evdetec.patient.doctor.fragment;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.chat.activity.ChatPictureTextActivity_;
import com.evdetec.patient.doctor.adapter.DoctorServiceAdapter;
import com.evdetec.patient.doctor.entity.ChatDoctor;
import com.evdetec.patient.doctor.entity.ServiceInfo;
import com.evdetec.patient.doctor.util.EventTypeRefreshDoctorServiceList;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.fragment.BasePullRefreshListViewFragment;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.entity.Service;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.user.utility.UserUtility;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

/**
 * 按次记费
 */
@EFragment(R.layout.activity_common_pull_listview)
public class DoctorServiceSingleFragment extends BasePullRefreshListViewFragment<Service> implements DoctorServiceAdapter.ExChangeServiceInterface {
    private Doctor mDoctor;
    @Bean
    UserUtility mUserUtility;
    private ChatDoctor mChatDoctor;
    private String threadId;

    /**
     * mDoctor is read by initParams and initAdapter, so it must be set before the views are
     * initialised. The fragment is returned to allow chaining.
     */
    public DoctorServiceSingleFragment setDoctor(Doctor doctor){
        this.mDoctor = doctor;
        return this;
    }

    @AfterViews
    void initViews(){
        // The action bar is hidden before the first load is started.
        initActionBar();
        mActionBar.setVisibility(View.GONE);
        super.initData();
    }

    /**
     * Reloads the list when the service list or a score changes elsewhere, so the rows match the
     * server.
     */
    @SuppressWarnings("unused")
    public void onEvent(EventTypeRefreshDoctorServiceList mEvent){
        //刷新列表
        super.initData();
    }

    @SuppressWarnings("unused")
    public void onEvent(EventTypeUpdateScore  mEvent){
        //刷新列表
        super.initData();
    }

    @Override
    public HashMap<String, Object> initParams() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        params.put("doctorId", mDoctor.userId);
        params.put("billingType", "times");
        return params;
    }

    @Override
    public List<Service> parseData(JSONObject jsonObject) {
        // Assumes the response holds a "domain" object. Its fields fill the ServiceInfo given to
        // the adapter, and its "services" array becomes the list rows.
        ServiceInfo mServiceInfo = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("domain"), ServiceInfo.class);
        List<Service> tempService = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonObject.optJSONObject("domain").optJSONArray("services"), Service.class);
        ((DoctorServiceAdapter) mAdapter).setData(mServiceInfo);
        return tempService;
    }

    @Override
    public String initUrl() {
        return "/weitang/services/patients/view_services";
    }

    @Override
    public TAdapter<Service> initAdapter() {
        DoctorServiceAdapter adapter =  new DoctorServiceAdapter(activity, mDoctor,"times");
        adapter.setExChangeServiceInterface(this);
        return adapter;
    }

    @Override
    public void privateControlGoal() {
        // Opens the chat on the pair's thread without sending anything first.
        newChatDoctor();
        ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
    }

    /**
     * 发送图文咨询
     */
    @Override
    public void graphicConsulting(){
        ChatPictureTextActivity_.intent(activity).mDoctorUserId(mDoctor.userId).start();
    }

    @Override
    public void sugarGoal() {
        newChatDoctor();
        // Unlike privateControlGoal, this sends a type 11 message with empty content before the
        // chat screen opens, using the threadId that newChatDoctor has just set.
        sendMsg(11, "", 0, threadId);
        ChatActivity_.intent(activity).mChatDoctor(mChatDoctor).start();
    }

    private void sendMsg(int msg_type, String content, int myRecorderTime, ChatMessage.ChatMessageExtra extra, String threadId) {
        // Sends to the doctor's id from the current user's id on the given thread. The shorter
        // overload passes a null extra.
        ChatMessage.packageMessage(activity, null, mDoctor.userId, mUserUtility.getUserEntity().getUserId(), msg_type, content, threadId, myRecorderTime, extra);
    }

    private void sendMsg(int msg_type, String content, int myRecorderTime, String threadId) {
        sendMsg(msg_type, content, myRecorderTime, null, threadId);
    }

    private void newChatDoctor() {
        // Both ids go through getThreadId, so the order does not matter: user 7 with doctor 42
        // gives "7_42". mChatDoctor starts with zero counts and no latest message.
        threadId = ChatDoctor.getThreadId(mUserUtility.getUserEntity().getUserId(), mDoctor.getUserId());
        mChatDoctor = new ChatDoctor();
        mChatDoctor.threadId = threadId;
        mChatDoctor.users = new Doctor[]{mDoctor};
    }
}
