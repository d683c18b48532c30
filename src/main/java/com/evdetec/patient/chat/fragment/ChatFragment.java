/*
 * Runs the patient side of a one-to-one chat with a doctor. After prepare, operateAdapter builds
 * the message adapter once, and operateServices uses the first service in the thread to choose the
 * bottom area: the input bar, no bar at all, or a service-finish view, plus a statement dialog
 * while the service is not agreed. Function-grid clicks either send a call request or share a
 * chart. The chart share fetches a share URL once, caches it in onSuccess, and sends it as a
 * linked text message. Push, finish, revoke and destroy callbacks keep the list and the bottom
 * view in step, and post refresh events over EventBus for InfoCenterActivity_.
 */
package com.evdetec.patient.chat.fragment;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.chat.adapter.ChatAdapter;
import com.evdetec.patient.chat.view.ServiceFinishView;
import com.evdetec.patient.chat.view.ServiceFinishView_;
import com.evdetec.patient.chat.view.ServiceStatementDialogFragment_;
import com.evdetec.patient.infocenter.activity.InfoCenterActivity_;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.api.IChatService;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatMessageExtra;
import com.alnedex.pd.chat.entity.ChatMsg;
import com.alnedex.pd.chat.entity.ChatMsgService;
import com.alnedex.pd.chat.entity.ChatPopupMenuItem;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.entity.Link;
import com.alnedex.pd.chat.event.EventTypeChatClick;
import com.alnedex.pd.chat.event.EventTypeChatDoctorHistory;
import com.alnedex.pd.chat.event.EventTypePatientAcceptService;
import com.alnedex.pd.chat.fragment.BaseChatFragment;
import com.alnedex.pd.chat.fragment.BaseDoctorPatientChatFragment;
import com.alnedex.pd.db.entity.ChatMessageDao;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.pd.patient.activity.SportPlanActivity_;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.sj.keyboard.data.AppBean;
import com.alnedex.pd.sj.keyboard.widget.SimpleAppsGridView;
import com.alnedex.pd.user.entity.Patient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;
import org.json.JSONObject;

@EFragment
public class ChatFragment extends BaseDoctorPatientChatFragment {
    /**
     * Static, so every instance shares one doctor and the fragment that ran prepare last sets it.
     * The adapter, the service-finish view, sendMsg, getDoctorId and shareChart read the doctor
     * from this fragment's own thread instead.
     */
    public static Doctor                    mDoctor;
    ChatMessageDao                          mChatMessageDao;

    /**
     * The first service from the latest operateServices call. It stays null if no service has
     * arrived yet, and showCloseServiceView builds its view and status rows with whatever value it
     * holds.
     */
    ChatMsgService                          mCurrentService;
    /**
     * Kept so a later operateServices call can see whether the statement dialog is still showing
     * before it builds another one.
     */
    DialogFragment                          mDialogFragment;
    /**
     * Created in initFuncView. operateServices sets its menu for an open service, so the function
     * view must exist before services are processed.
     */
    SimpleAppsGridView                      mFunctionView;
    /**
     * The start and end dates are set only on the request path. After mShareUrl is cached, later
     * shares reuse the dates from that first request.
     */
    private String                          mShareChartStartTime;
    private String                          mShareChartEndTime;
    private String                          mShareUrl;
    /**
     * Null while the input bar is shown. Both show methods remove the old view before adding a new
     * one, so at most one is attached to mLayoutBottom.
     */
    ServiceFinishView mServiceFinishView;

    @Override
    public void prepare(View rootView) {
        super.prepare(rootView);
        // Writes the static doctor that every instance shares, so another ChatFragment preparing
        // later replaces it.
        mDoctor = mChatThreadEntity.getDoctor();
        mChatMessageDao = mApplication.getDaoSession().getChatMessageDao();
        setChatDraft(mPatientId, mThreadId);
    }

    @Override
    public void operateAdapter(JSONObject data) {
        // The adapter is built only on the first response. Later calls, even with a different
        // "users" array, keep the first doctor list and rely on the shared mChatMessages list.
        if (mChatAdapter == null) {
            List<Doctor> doctors = CommonUtility.JSONObjectUtility.convertJSONArray2Array(data.optJSONArray("users"), Doctor.class);
            mChatAdapter = new ChatAdapter(activity, doctors, mChatThreadEntity.getDoctor(), this, this);
            mChatAdapter.updateData(mChatMessages);
            mListViewChat.setAdapter(mChatAdapter);
        }
    }

    @Override
    public void operateServices(JSONObject domainJSONObject) {
        ArrayList<ChatMsgService> services = CommonUtility.JSONObjectUtility.convertJSONArray2Array(domainJSONObject.optJSONArray("services"), ChatMsgService.class);
        // A null or empty "services" array counts as no open service, and the service-finish view
        // is shown instead of input.
        if (!CommonUtility.Utility.isNull(services) && !services.isEmpty()) {/**存在会话  */
            // Only the first service in the array drives the dialog and the bottom view; any
            // others are ignored.
            mCurrentService = services.get(0);
            if (!mCurrentService.isAgree()) {
                // The statement dialog is rebuilt with the current service unless one is showing.
                Dialog dialog = mDialogFragment == null ? null : mDialogFragment.getDialog();
                // getDialog is null until the first show. Checking isShowing keeps a repeated
                // operateServices call from showing a second dialog.
                if (dialog == null || !dialog.isShowing()) {
                    mDialogFragment = ServiceStatementDialogFragment_.builder().arg("ChatMsgService", mCurrentService).arg("threadId", mThreadId).build();
                    mDialogFragment.show(getChildFragmentManager(), "ServiceStatement");
                }
            }
            // A missing "canChat" key reads as false, so the thread falls back to the
            // service-finish view.
            if (domainJSONObject.optBoolean("canChat", false)) {
                if (mCurrentService.isClosed) {
                    showCloseServiceView();
                } else {
                    // The menu is filled per service before input is shown. A telephone service
                    // only hides the input bar and does not add the finish view.
                    mFunctionView.setChatMenuDataByService(mCurrentService);
                    if (mCurrentService.isLoveFollowUp()) {
                        showInputView();
                    } else if (mCurrentService.isTelService()) {
                        mChatInputBottom.setVisibility(View.GONE);
                    } else {
                        showInputView();
                    }
                }
            } else {
                showCloseServiceView();
            }
        } else {
            showCloseServiceView();
        }
    }

    @Override
    protected View initFuncView() {
        mFunctionView = new SimpleAppsGridView(activity);
        // The custom listener runs the base handling first, then acts on item ids 3 and 4.
        mFunctionView.setFuncOnItemClickListener(new PatientFuncItemClick());
        return mFunctionView;
    }

    /**
     * 点击实现的功能
     */
    public class PatientFuncItemClick extends BaseChatFragment<ChatMessage>.FunctionClickListener {

        @Override
        public void onFuncItemClickListener(AppBean appBean) {
            super.onFuncItemClickListener(appBean);
            switch (appBean.getId()) {
                case 3: {/***电话 */
                    // A call request goes out as message type 11 with empty text and zero seconds.
                    sendMsg(11, "", 0);
                    break;
                }
                case 4: {/**我的血糖图表 */
                    // With no cached URL, the range runs from one calendar month before today to
                    // today, as yyyy-MM-dd. The reply comes back through onSuccess under tag
                    // request_2, which then shares the chart.
                    if (CommonUtility.Utility.isNull(mShareUrl)) {
                        DateTime dateTime = DateTime.now();
                        mShareChartStartTime = dateTime.minusMonths(1).toString("yyyy-MM-dd");
                        mShareChartEndTime = dateTime.toString("yyyy-MM-dd");
                        HashMap<String, Object> params = NetUtility.getJSONPostMap();
                        params.put("from", mShareChartStartTime);
                        params.put("to", mShareChartEndTime);
                        mRequestInterceptor.request(activity, "/weitang/patient_events/patients/share", params, ChatFragment.this, R.id.request_2, true);
                    } else {
                        shareChart();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void sendMsg(int msgType, String msg, int second) {
        // The doctor id comes from this fragment's thread, not the static mDoctor, and no extra is
        // attached.
        sendMsg(mChatThreadEntity.getDoctor().getUserId(), mPatient.getUserId(), mThreadId, msgType, msg, second, null);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        // Only request_2 is handled here. Replies tagged request_4 from readArticle reach only the
        // base handler.
        switch (eventTypeRequest.getTag()) {
            case R.id.request_2: {
                JSONObject domain = eventTypeRequest.getData();
                JSONObject extendedProperties = domain.optJSONObject("extendedProperties");
                // When the reply has no url, mShareUrl stays null and a toast is shown, so the
                // next chart click sends the request again.
                if (extendedProperties != null && extendedProperties.has("url")) {
                    mShareUrl = extendedProperties.optString("url");
                    shareChart();
                } else {
                    CommonUtility.UIUtility.toast(activity, "今天还没有血糖图表数据");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 显示输入view
     */
    private void showInputView() {
        // The finish view is detached before input is shown, so the two never sit in mLayoutBottom
        // at the same time.
        if (!CommonUtility.Utility.isNull(mServiceFinishView)) {
            mLayoutBottom.removeView(mServiceFinishView);
            mServiceFinishView = null;
        }
        mChatInputBottom.setVisibility(View.VISIBLE);
    }

    /**
     * 显示服务评价view
     */
    private void showCloseServiceView() {
        if (!CommonUtility.Utility.isNull(mServiceFinishView)) {
            mLayoutBottom.removeView(mServiceFinishView);
            mServiceFinishView = null;
        }
        // Open function panels are collapsed before the input bar disappears under the finish
        // view.
        if (isFuncPop()) {
            mXhsEmoticonsKeyBoard.hideAllFuncView();
        }
        // A fresh finish view is built on every call and given the thread's doctor and the current
        // service, which may be null.
        mServiceFinishView = ServiceFinishView_.build(activity);
        mServiceFinishView.setDoctor(mChatThreadEntity.getDoctor());
        mServiceFinishView.setChatMsgService(mCurrentService);
        mLayoutBottom.addView(mServiceFinishView);
        mChatInputBottom.setVisibility(View.GONE);
        if (!CommonUtility.Utility.isNull(mCurrentService)) {
            // Comment status 1 or 3 appends a local type-10 row whose message JSON is a ChatMsg
            // holding status text. Status 2 with a non-null comment appends a type-4 row carrying
            // the comment. Other values add nothing. Rows are appended on each call, never
            // replaced, and mChatAdapter must already exist.
            if (mCurrentService.commentStatus == 1 || mCurrentService.commentStatus == 3) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMsgType(10);
                ChatMsg chatMsg = new ChatMsg();
                if (mCurrentService.commentStatus == 1) {//评论审核中
                    chatMsg.content = "评论审核中";
                } else if (mCurrentService.commentStatus == 2) {
                    chatMsg.content = "评论已过审核";
                } else {//审核未通过
                    chatMsg.content = "评论未通过审核";
                }
                chatMessage.setMsg(CommonUtility.JSONObjectUtility.GSON.toJson(chatMsg));
                mChatMessages.add(chatMessage);
                mChatAdapter.notifyDataSetChanged();
            } else if (mCurrentService.commentStatus == 2 && !CommonUtility.Utility.isNull((mCurrentService.comment))) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMsgType(4);
                chatMessage.comment = mCurrentService.comment;
                mChatMessages.add(chatMessage);
                mChatAdapter.notifyDataSetChanged();
            }
        }
    }

    void shareChart() {
        ChatMessageExtra chatMessageExtra = new ChatMessageExtra();
        // If building the link throws, the trace is printed and the message still goes out with an
        // extra that has no link.
        try {
            Link link = new Link();
            // The link text uses the yyyy-MM-dd range from the share request. The message body
            // below computes a separate 30-day range, as of now, in another format, so the two
            // ranges need not match.
            link.text = CommonUtility.formatString("我的微糖血糖图表  ", mShareChartStartTime, " - ", mShareChartEndTime);
            link.url = mShareUrl;
            chatMessageExtra.link = link;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DateTime dateTime = DateTime.now();
        String startTime = CommonUtility.CalendarUtility.toFormat(dateTime.minusDays(30).getMillis(), "yyyy年MM月dd日");
        String endTime = CommonUtility.CalendarUtility.toFormat(dateTime.getMillis(), "yyyy年MM月dd日");
        Doctor doctor = mChatThreadEntity.getDoctor();
        // The text message (type 0) starts with the doctor's name and carries the chart link in
        // its extra.
        sendMsg(doctor.getUserId(), mPatient.getUserId(), mThreadId, 0, CommonUtility.formatString(doctor.name, "医生，麻烦看一下我的血糖，谢谢\n", startTime, " - ", endTime), 0, chatMessageExtra);
    }

    @Override
    public void operatePushMessage(CommonChatMessage chatMessage) {
        super.operatePushMessage(chatMessage);
        // Only ChatMessage pushes are handled beyond the base class.
        if (chatMessage instanceof ChatMessage) {
            ChatMessage msg = (ChatMessage) chatMessage;
            // While the input bar is visible, the push is handled locally and appended. While it
            // is hidden, the list is reloaded by a pull refresh with mBeforeId reset to 0.
            if (CommonUtility.UIUtility.isVisible(mChatInputBottom)) {
                switch (msg.getMsgType()) {
                    case 13: {//关闭
                        // A type-13 push closes the service locally by swapping the input bar for
                        // the finish view. The push itself is still appended below.
                        showCloseServiceView();
                        break;
                    }
                    case 18: {
                        // The type-18 payload is read as a ChatMsg; one that isn't does nothing
                        // here. Its type 3 refreshes the stored patient profile and type 4 reopens
                        // input.
                        ChatMsg chatMsg = (ChatMsg) msg.getMsgByObj();
                        if (chatMsg != null && chatMsg.type == 3) {
                            HashMap<String, Object> params = NetUtility.getJSONGetMap();
                            // The fetched profile updates the stored local user, and an
                            // EventTypeUpdatePatientInfo event carrying the converted Patient is
                            // posted so listeners can refresh.
                            mRequestInterceptor.requestByHandler("/weitang/patients/fetch_profile", params, new RequestHandler(activity, new HandlerCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    JSONObject patient = ((JSONObject) o).optJSONObject("domain");
                                    CommonUtility.DebugLog.e("patient", patient.toString());
                                    mUserUtility.updateLocalUser(patient);
                                    EventBus.getDefault().post(new EventTypeUpdatePatientInfo(CommonUtility.JSONObjectUtility.convertJSONObject2Obj(patient, Patient.class)));
                                }
                            }));
                        } else if (chatMsg != null && chatMsg.type == 4) {
                            showInputView();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every handled push is appended after any view change, whatever its type. The
                // adapter is refreshed only if operateAdapter has created it.
                mChatMessages.add(msg);
                if (!CommonUtility.Utility.isNull(mChatAdapter)) {
                    mChatAdapter.notifyDataChangedManual();
                }
            } else {// pull refresh
                mBeforeId = 0;
                mListViewChat.doPullRefreshing(true);
            }
        }
    }

    @Override
    public void onFinish(final CommonChatMessage chatMessage) {
        super.onFinish(chatMessage);
        // Messages marked isNeedRemove are dropped from the list. All others are passed on to the
        // info center as the latest message.
        if (!chatMessage.isNeedRemove) {
            postChatRefresh(chatMessage);
        } else {
            mChatMessages.remove(chatMessage);
            mChatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public long getDoctorId() {
        return mChatThreadEntity.getDoctor().getUserId();
    }

    @Override
    public void revokeMessageCallback(CommonChatMessage chatMessage) {
        super.revokeMessageCallback(chatMessage);
        // The message is marked disabled with 1 before the refresh event is posted, so listeners
        // receive it already revoked.
        chatMessage.setDisable(1);
        postChatRefresh(chatMessage);
    }

    /**
     * 刷新聊天列表
     * @param chatMessage
     */
    public void postChatRefresh(CommonChatMessage chatMessage) {
        if (!CommonUtility.Utility.isNull(chatMessage)) {
            // The refresh event is addressed to InfoCenterActivity_ and carries the message. A
            // null message posts nothing.
            EventTypePushRefresh eventTypePushRefresh = new EventTypePushRefresh(InfoCenterActivity_.class);
            eventTypePushRefresh.setObject(chatMessage);
            EventBus.getDefault().post(eventTypePushRefresh);
        }
    }

    /**
    * 接受服务
    */
    public void onEvent(EventTypePatientAcceptService EventTypePatientAcceptService) {
        showInputView();
    }

    @Override
    public void destroy() {
        // The adapter's last row is taken as the newest message and posted so the info center can
        // show it.
        ChatMessage chatMessage = mChatAdapter.getItem(mChatAdapter.getCount() - 1);
        postChatRefresh(chatMessage);
    }

    /**
     * 查看历史时，隐藏评论view
     * @param EventTypeChatDoctorHistory
     */
    public void onEvent(EventTypeChatDoctorHistory EventTypeChatDoctorHistory) {
        // The finish view is null while input is shown, so there is then nothing to hide.
        if (mServiceFinishView != null) {
            mServiceFinishView.hideCommentView();
        }
    }

    /**
     * 聊天过程中点击事件处理
     * @param EventTypeChatClick
     */
    public void onEvent(EventTypeChatClick EventTypeChatClick) {
        // Click kind 0 marks the article read and opens its detail page, 5 opens the drug plan, 6
        // the sport plan, and any other value does nothing.
        switch (EventTypeChatClick.clickEnum) {
            case 0: {
                readArticle(EventTypeChatClick.id);
                ArticleDetailMainActivity_.intent(activity).mAid(String.valueOf(EventTypeChatClick.id)).start();
                break;
            }
            case 5: {
                DrugPlanActivity_.intent(activity).start();
                break;
            }
            case 6: {
                SportPlanActivity_.intent(activity).start();
                break;
            }
        }
    }

    /**
     * 更新文章为已读
     * @param knowledgeId
     */
    private void readArticle(long knowledgeId) {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("knowledgeId", knowledgeId);
        // Tag request_4 has no case in this fragment's onSuccess, so only the base handler sees
        // the reply.
        mRequestInterceptor.request(activity, "/weitang/knowledge/patient/read", params, this, R.id.request_4, false);
    }

    @Override
    public void onChatPopupMenuItemClick(ChatPopupMenuItem chatPopupMenuItem) {
        super.onChatPopupMenuItemClick(chatPopupMenuItem);
        // Popup item 3 bookmarks the message that was pressed, after the base class has handled
        // the click.
        switch (chatPopupMenuItem.getId()) {
            case 3: {
                fav(chatPopupMenuItem.getChatMessage().getId());
                break;
            }
        }
    }


    public void fav(long msgId) {
        // The single id is sent wrapped in a Long array, with error display turned on.
        Params params = NetUtility.getJSONPostMap().isShowError(true).params("msgId", new Long[]{msgId});
        mApiProcess.execute(getContext(), ServiceManager.createService(getContext(), IChatService.class).postKnowledgeBookmark(params), new OnApiCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                CommonUtility.UIUtility.toast(ChatFragment.this.getContext(), "收藏成功");
            }

            @Override
            public void onFail(Context context, ApiProcess.Params params, JSONObject data) {
                // Failures fall through to the listener's default handling. Only success shows a
                // toast.
                super.onFail(context, params, data);
            }
        });
    }
}
