package com.evdetec.patient.infocenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.infocenter.activity.SugarControlInstructorActivity_;
import com.evdetec.patient.infocenter.entity.InfoCenterUnReadEntity;
import com.evdetec.patient.personal.activity.MyNotificationActivity;
import com.evdetec.patient.personal.activity.MyNotificationActivity_;
import com.evdetec.patient.utility.PatientIntentUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.event.EventTypeUnReadCount;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.PDUtility;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The top of the message centre (InfoCenterActivity): the system notifications and the private
 * letters with their unread counts, the assistant (小帮: its thread, its last message and unread
 * count in the customer-service chat) and the way to the control coaches' chats.
 */
@EViewGroup(R.layout.view_info_center_header)
public class InfoCenterHeaderView extends LinearLayout {

    @ViewById
    TextView        mTextMyNewsCount;
    @ViewById
    TextView        mTextPrivateMessageCount;
    @ViewById
    ImageLoaderView mImageAssistantAvatar;
    @ViewById
    TextView        mTextAssistantName;
    @ViewById
    TextView        mTextAssistantContent;
    @ViewById
    TextView        mTextAssistantUnread;

    /** The assistant's thread, null until the message centre got it. */
    ChatThreadEntity mAssistant;

    public InfoCenterHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @AfterViews
    public void afterView() {
        mImageAssistantAvatar.loadLocalDrawable(R.drawable.ic_launcher);
        setXiaoBangUnread(PDUtility.getXiaoBangUnreadCount(getContext()));
        setLastMsg();
    }

    /** The unread notifications and private letters. */
    public void setInfoCenterUnReadStatus(InfoCenterUnReadEntity infoCenterUnReadEntity) {
        setCount(mTextMyNewsCount, infoCenterUnReadEntity.getNoticeCount());
        setCount(mTextPrivateMessageCount, infoCenterUnReadEntity.getPrivateLetterCount());
    }

    /** The assistant's thread: its name, avatar and last message. */
    public void setAssistant(ChatThreadEntity chatThreadEntity) {
        mAssistant = chatThreadEntity;
        if (!TextUtils.isEmpty(chatThreadEntity.getName())) {
            mTextAssistantName.setText(chatThreadEntity.getName());
        }
        if (!TextUtils.isEmpty(chatThreadEntity.getAvatar())) {
            mImageAssistantAvatar.loadImage(chatThreadEntity.getAvatar());
        }
        if (TextUtils.isEmpty(mTextAssistantContent.getText())) {
            mTextAssistantContent.setText(chatThreadEntity.getContent());
        }
        setXiaoBangUnread(PDUtility.getXiaoBangUnreadCount(getContext()));
    }

    /** The assistant's unread messages: its thread's and the customer-service chat's. */
    public void setXiaoBangUnread(int unreadCount) {
        setCount(mTextAssistantUnread, unreadCount + (mAssistant == null ? 0 : mAssistant.getUnread()));
    }

    /** The last message of the customer-service chat under the assistant. */
    public void setLastMsg() {
        List<Message> messages = ChatClient.getInstance().chatManager().getConversation("kefu").getAllMessages();
        if (!messages.isEmpty()) {
            Message last = messages.get(messages.size() - 1);
            mTextAssistantContent.setText(last.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) last.getBody()).getMessage() : "[图片]");
        }
    }

    public void clearPrivateMessage() {
        setCount(mTextPrivateMessageCount, 0);
    }

    public void clearMyNews() {
        setCount(mTextMyNewsCount, 0);
    }

    @Click
    void mLayoutMyNews() {
        readAll(mTextMyNewsCount);
        MyNotificationActivity_.intent(getContext()).mType(MyNotificationActivity.EXTRA_NOTIFICATION).start();
    }

    @Click
    void mLayoutPrivateMessage() {
        readAll(mTextPrivateMessageCount);
        MyNotificationActivity_.intent(getContext()).mType(MyNotificationActivity.EXTRA_PRIVATE_LETTER).start();
    }

    /**
     * The assistant (go2XiaoBang: the login first, the assistant's chat for its own accounts); a
     * signed-in patient goes to the customer service with no goods (go2XiaoBang would make a goods
     * card of none).
     */
    @Click
    void mLayoutAssistant() {
        setCount(mTextAssistantUnread, 0);
        UserUtility userUtility = UserUtility_.getInstance_(getContext());
        if (!userUtility.isLogin() || userUtility.getUserEntity().isSystemXiaoBang()) {
            PatientIntentUtility.go2XiaoBang(getContext(), null, null);
        } else {
            KeFuActivity_.intent(getContext()).start();
        }
    }

    @Click
    void mLayoutInstructor() {
        SugarControlInstructorActivity_.intent(getContext()).start();
    }

    /**
     * The list opened marks all its messages read: the badge goes and the other message centre
     * icons take the read ones off their count.
     */
    private void readAll(TextView countView) {
        if (countView.getVisibility() == VISIBLE) {
            EventTypeUnReadCount event = new EventTypeUnReadCount();
            event.minusReadCount = (Integer) countView.getTag();
            EventBus.getDefault().post(event);
        }
        setCount(countView, 0);
    }

    private void setCount(TextView countView, int count) {
        countView.setTag(count);
        countView.setVisibility(count > 0 ? VISIBLE : GONE);
        countView.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
