/*
 * Renders a chat bubble for a ChatMsg that carries a blood-sugar target. setChatMsg stores the
 * message and fills the text with a two-line HTML label, the second line small and colored. A
 * click on the footer opens the doctor's evaluation result screen for that target's id, using the
 * stored message, so clicks follow the last bound position.
 */
package com.evdetec.patient.chat.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.sugargoal.activity.SugarGoalDoctorEvaluationResultActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.ChatMsg;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.view.BaseChatView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_chat_left_green)
public class GreenBubbleLeftView extends BaseChatView {

    @ViewById(R.id.text_service_content)
    TextView mTextServiceContent;
    /**
     * Set on every bind and read by onClick; both check it and its bloodSugarTarget for null
     * before use.
     */
    private ChatMsg mCurrentChatMsg;

    public GreenBubbleLeftView(Context context) {
        super(context);
    }

    @AfterViews
    void init() {
        // Runs only once the annotated views are bound.
        super.initData();
    }

    @Override
    public void setChatMsg(CommonChatAdapter chatAdapter, CommonChatMessage chatMessage, int position) {
        mCurrentChatMsg = (ChatMsg) chatMessage.getMsgByObj();
        // Without a target the text is left unchanged.
        if (!CommonUtility.Utility.isNull(mCurrentChatMsg) && !CommonUtility.Utility.isNull(mCurrentChatMsg.bloodSugarTarget)) {
            mTextServiceContent.setText(Html.fromHtml(new StringBuilder("血糖目标定制服务")
                    .append("<br/><small><font color='#6289d4'>")
                    .append("点击查看医生设定")
                    .append("</font></small>")
                    .toString()));
        }
    }

    @Click(R.id.item_green_footer)
    void onClick(View v) {
        if (!CommonUtility.Utility.isNull(mCurrentChatMsg) && !CommonUtility.Utility.isNull(mCurrentChatMsg.bloodSugarTarget)) {
            SugarGoalDoctorEvaluationResultActivity_
                    .intent(getContext())
                    .mTargetId(mCurrentChatMsg.bloodSugarTarget.targetId)
                    .start();
        }
    }
}
