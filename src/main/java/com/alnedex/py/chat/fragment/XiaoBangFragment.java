/*
 * Runs the patient's chat screen for one thread with a doctor, on top of the shared doctor–patient
 * chat fragment. prepare reads the thread's doctor and an optional goods item from the launching
 * intent, restores the draft, adds an album and camera grid to the keyboard, and sends the goods
 * item at once when one was passed. operateAdapter creates a XiaoBangAdapter once from the
 * response's "users" array. Pushed, sent and removed messages then change mChatMessages and
 * refresh that adapter. destroy posts the last message for another screen, and EventBus events
 * trigger reloads, article reads and the drug plan screen.
 */
package com.alnedex.py.chat.fragment;

import android.view.View;

import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity_;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatMsg;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.event.EventTypeChatClick;
import com.alnedex.pd.chat.event.EventTypeChatRefresh;
import com.alnedex.pd.chat.fragment.BaseDoctorPatientChatFragment;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.sj.keyboard.data.AppBean;
import com.alnedex.pd.sj.keyboard.widget.BaseFuncView;
import com.alnedex.pd.sj.keyboard.widget.SimpleAppsGridView;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.picturemanager.MultiImageSelectorActivity;
import com.alnedex.py.chat.adapter.XiaoBangAdapter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

@EFragment
public class XiaoBangFragment extends BaseDoctorPatientChatFragment implements BaseFuncView.FuncOnItemClickListener<AppBean> {

    /**
     * Goods passed in the launching intent under the key "mMallGoods"; null when the intent has
     * none.
     */
    MallGoods mMallGoods;
    /**
     * The thread's doctor, set in prepare; sendMsg and operateAdapter read it, so prepare has to
     * run before either.
     */
    Doctor    mDoctor;

    @Override
    public void prepare(View view) {
        super.prepare(view);

        mMallGoods = (MallGoods) activity.getIntent().getSerializableExtra("mMallGoods");

        // The draft is keyed by both the patient id and the thread id.
        setChatDraft(mPatientId, mChatThreadEntity.getThreadId());
        mDoctor = mChatThreadEntity.getDoctor();
        SimpleAppsGridView simpleAppsGridView = new SimpleAppsGridView(activity);
        simpleAppsGridView.setFuncOnItemClickListener(this);
        // Items tapped in this grid arrive in onFuncItemClickListener.
        mXhsEmoticonsKeyBoard.addFuncView(simpleAppsGridView);

        // The goods item goes into the thread straight away, addressed with the doctor's user id,
        // the patient id and the thread id.
        if (null != mMallGoods) {
            sendMsg(mDoctor.getUserId(), mPatientId, mChatThreadEntity.getThreadId(), mMallGoods);
        }
    }

    @Override
    public void operateAdapter(JSONObject domainJSONObject) {
        // The adapter is built only on the first call, so later responses do not replace the
        // doctors list it was given.
        if (CommonUtility.Utility.isNull(mChatAdapter)) {
            List<Doctor> doctors = CommonUtility.JSONObjectUtility.convertJSONArray2Array(domainJSONObject.optJSONArray("users"), Doctor.class);
            // The fragment is passed twice, once as the chat fragment and once as the long-click
            // listener.
            mChatAdapter = new XiaoBangAdapter(activity, doctors, mDoctor, this, this);
            mChatAdapter.updateData(mChatMessages);
            mListViewChat.setAdapter(mChatAdapter);
        }
    }

    @Override
    public void sendMsg(int bsMsgType, String msg, int audioLength) {
        // Fills in the doctor id, the patient's user id and the thread id; the trailing argument
        // is passed as null.
        sendMsg(mDoctor.getUserId(), mPatient.getUserId(), mChatThreadEntity.getThreadId(), bsMsgType, msg, audioLength, null);
    }

    /**
     * 专门处理推送消息
     **/
    @Override
    public void operatePushMessage(CommonChatMessage commonChatMessage) {
        // Pushes that are not ChatMessage instances are neither handled nor added to the list.
        if (commonChatMessage instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) commonChatMessage;
            switch (chatMessage.getMsgType()) {
                case 1: // 语音
                    saveVoiceRecord(chatMessage);
                    break;
                case 2: //图片
                    // Each pushed image path is appended to mImagePathList in arrival order.
                    mImagePathList.add(chatMessage.getResFile());
                    break;
                case 5:
                    // A type 5 push carries several file paths; each is appended in order, and a
                    // null or empty array adds nothing.
                    ChatMsg chatMsg = (ChatMsg) chatMessage.getMsgByObj();
                    if (!CommonUtility.Utility.isNull(chatMsg.filePath) && chatMsg.filePath.length > 0) {
                        for (String filePath : chatMsg.filePath) {
                            mImagePathList.add(filePath);
                        }
                    }
                    break;
                case 18: {
                    ChatMsg chatMsg0 = (ChatMsg) chatMessage.getMsgByObj();
                    // Only an inner type of 3 triggers a profile fetch; other type 18 pushes are
                    // only shown.
                    if (!CommonUtility.Utility.isNull(chatMsg0) && chatMsg0.type == 3) {
                        final HashMap<String, Object> params = NetUtility.getJSONGetMap();
                        mRequestInterceptor.requestByHandler("/weitang/patients/fetch_profile", params, new RequestHandler(activity, new HandlerCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                // On success the "domain" object updates the local user and is
                                // posted, parsed as a Patient, in EventTypeUpdatePatientInfo.
                                JSONObject userSecret = ((JSONObject) response).optJSONObject("domain");
                                CommonUtility.DebugLog.e("patient", "profile refreshed");
                                mUserUtility.updateLocalUser(userSecret);
                                EventBus.getDefault().post(new EventTypeUpdatePatientInfo(CommonUtility.JSONObjectUtility.convertJSONObject2Obj(userSecret, Patient.class)));
                            }
                        }));
                    }
                }
                    break;
                default:
                    break;
            }

            // The message is added after its side effects whatever its type; if the adapter does
            // not exist yet, the list still grows and the later updateData call picks it up.
            mChatMessages.add(chatMessage);

            if (!CommonUtility.Utility.isNull(mChatAdapter)) {
                mChatAdapter.notifyDataChangedManual();
            }
        }
    }

    @Override
    public void onFinish(CommonChatMessage commonChatMessage) {
        super.onFinish(commonChatMessage);
        // Only messages flagged isNeedRemove are dropped, and only after the base class has
        // handled the finish.
        if (commonChatMessage.isNeedRemove) {
            mChatMessages.remove(commonChatMessage);
            mChatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The adapter's last item is taken as the thread's latest message.
        ChatMessage chatMessage = mChatAdapter.getItem(mChatAdapter.getCount() - 1);
        postChatRefresh(chatMessage);
    }

    void postChatRefresh(CommonChatMessage commonChatMessage) {
        if (!CommonUtility.Utility.isNull(commonChatMessage)) {
            // The event is addressed with the target string "InfoCenterActivity_"; a null message
            // posts nothing.
            EventTypePushRefresh eventType = new EventTypePushRefresh("InfoCenterActivity_");
            eventType.setObject(commonChatMessage);
            EventBus.getDefault().post(eventType);
        }
    }

    @Override
    public void onEvent(EventTypeChatRefresh event) {
        // Any chat refresh event reloads the thread through getData.
        getData();
    }

    public void onEvent(EventTypeChatClick event) {
        // clickEnum 0 opens an article and clickEnum 5 opens the drug plan; other values are
        // ignored.
        switch (event.clickEnum) {
            case 0:
                // The read mark is requested before the article page opens, and the article id is
                // passed to that page as a string.
                readArticle(event.id);
                ArticleDetailMainActivity_.intent(activity).mAid(String.valueOf(event.id)).start();
                break;
            case 5:
                DrugPlanActivity_.intent(activity).start();
                break;
            default:
                break;
        }
    }

    private void readArticle(long id) {
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("knowledgeId", id);
        // Request id request_4 with this fragment as the callback; the final false is passed as
        // given.
        mRequestInterceptor.request(activity, "/weitang/knowledge/patient/read", params, this, com.alnedex.py.R.id.request_4, false);
    }

    // 相册 / 拍照
    @Override
    public void onFuncItemClickListener(AppBean appDataBean) {
        // Id 1 opens the album in single-select mode and id 2 opens the camera; other ids do
        // nothing.
        switch (appDataBean.getId()) {
            case 1:
                MultiImageSelectorActivity.go2AlbumActivitySingleMode(fragment, false);
                break;
            case 2:
                MultiImageSelectorActivity.go2Photograph(fragment, false);
                break;
            default:
                break;
        }
    }
}
