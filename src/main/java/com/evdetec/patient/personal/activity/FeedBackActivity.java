/*
 * Sends the user's feedback as a chat message and closes the screen once the upload succeeds. The
 * right action-bar button checks that the trimmed text is not empty, and send then builds a
 * message to the fixed user id 101, places it in the thread derived from both ids, registers this
 * activity as the upload listener and shows a loading view. onFinish and onFail both hide that
 * view. Success also posts a push-refresh event that names InfoCenterActivity_ and then finishes
 * the screen.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.infocenter.activity.InfoCenterActivity_;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.i.OnChatUploadFinishedListener;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONObject;

@EActivity(R.layout.activity_feedback)
public class FeedBackActivity extends WBaseActivity implements OnChatUploadFinishedListener {

    @ViewById(R.id.et_opinion)
    CleanableEditText mOpinion;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("意见反馈");
        mActionBar.setTextNavRight("提交");
    }

    private void send() {
        ChatMessage message = new ChatMessage();
        // Recipient id 101 is used both as the target and in the thread id below, so the two must
        // change together.
        message.setToUserId(101L);
        message.setMsgType(0);
        message.setMsg(CommonUtility.UIUtility.getText(mOpinion));
        long userId = mPatient.getUserId();
        String threadId = ChatThreadEntity.getThreadId(userId, 101L);
        message.setThreadId(threadId);
        // The creation time is the current device time in epoch milliseconds.
        message.setCreateTime(DateTime.now().getMillis());
        message.setOnChatUploadFinishedListener(this);
        message.sendMsg(activity);

        // The loading view is shown after sendMsg returns, and one of the listener callbacks hides
        // it.
        LoadingView.show(activity);
    }

    @Override
    @Click(R.id.ll_nav_right)
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                // Text that is only whitespace counts as empty and only produces a toast.
                if (!CommonUtility.Utility.isNull(mOpinion.getText().toString().trim())) {
                    send();
                } else {
                    CommonUtility.UIUtility.toast(activity, "意见不能为空！");
                }
                break;
        }
    }

    @Override
    public void onFinish(CommonChatMessage message) {
        LoadingView.hide(activity);
        CommonUtility.UIUtility.toast(activity, "感谢您的反馈，我们会在第一时间给您联系");
        // Posted before finish; the event carries InfoCenterActivity_ as its target class.
        EventBus.getDefault().post(new EventTypePushRefresh(InfoCenterActivity_.class));
        finish();
    }

    @Override
    public void onFail(CommonChatMessage message, JSONObject jsonObject) {
        // On failure the screen stays open with the text intact, so the user can submit again.
        LoadingView.hide(activity);
        CommonUtility.UIUtility.toast(activity, "提交失败，请稍后重试");
    }
}
