package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.chat.activity.ChatDoctorHistoryActivity_;
import com.evdetec.patient.chat.activity.XiaoBangActivity_;
import com.evdetec.patient.doctor.entity.ChatDoctor;
import com.evdetec.patient.fragment.ChatDoctorFragment;
import com.alnedex.common.event.EventTypePushRefresh;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.chat.entity.ChatMessage;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EViewGroup(R.layout.view_doctor_list_footer)
public class ChatDoctorListFooter extends LinearLayout {
    private ChatDoctorFragment mFragment;

    @ViewById(R.id.itemLayout_history)
    ItemLayout mItemLayoutHistory;
    @ViewById(R.id.text_date)
    TextView mTextDate;
    @ViewById(R.id.effectBtn_unread)
    EffectColorButton mEffectBtnUnRead;
    @ViewById(R.id.effectBtn_unread_find_doctor)
    EffectColorButton mEffectBtnFindDoctorUnRead;
    @ViewById(R.id.itemLayout_assistant)
    ItemLayout mItemLayoutAssistant;
    private ChatDoctor mChatDoctor;
    private int mUnReadCount;

    /**
     * Keeps the ChatDoctor reference, so later unread changes mutate that same object. chatDoctor
     * and its latestMessage must be non-null, since setChatMessage dereferences the message.
     */
    public void setAssistant(ChatDoctorFragment fragment, ChatDoctor chatDoctor) {
        mFragment = fragment;
        mChatDoctor = chatDoctor;
        ChatMessage chatMessage = mChatDoctor.latestMessage;
        setChatMessage(chatMessage);
        int unRead = mChatDoctor.unread;
        // Only a positive count shows the badge; zero or a negative value hides it.
        if (unRead > 0) {
            mEffectBtnUnRead.setVisibility(View.VISIBLE);
            mEffectBtnUnRead.setText("" + unRead);
        } else {
            mEffectBtnUnRead.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it unchanged.
     */
    public void setFindBackDoctorVisible(int visibility) {
        mItemLayoutHistory.setVisibility(visibility);
    }

    /**
     * The count only decides visibility; the marker never shows the number. It is stored so push
     * events can subtract from it.
     */
    public void setFindBackDoctorUnReadCount(int unReadCount) {
        mUnReadCount = unReadCount;
        if (mUnReadCount > 0) {
            mEffectBtnFindDoctorUnRead.setVisibility(View.VISIBLE);
        } else {
            mEffectBtnFindDoctorUnRead.setVisibility(View.GONE);
        }
    }

    /**
     * chatMessage must be non-null. A msgType outside 0, 1 and 2 leaves the previous text in
     * place.
     */
    public void setChatMessage(ChatMessage chatMessage) {
        TextView textMessage = mItemLayoutAssistant.getTextLeft3();
        // msgType: 0 text, 2 image, 1 voice
        if (chatMessage.msgType == 0) {
            textMessage.setText(chatMessage.msg);
        } else if (chatMessage.msgType == 2) {
            textMessage.setText("[图片]");
        } else if (chatMessage.msgType == 1) {
            textMessage.setText("[语音]");
        }
        DateTime dateTime = new DateTime(chatMessage.createTime);
        // Today's messages show only the time, e.g. "09:05"; older ones show a two-digit year with
        // unpadded month and day.
        mTextDate.setText(dateTime.toString(CommonUtility.CalendarUtility.isToday(dateTime) ? "HH:mm" : "yy/M/d"));
    }

    /**
     * Adds to the stored count instead of replacing it: 2 unread plus setAssistantUnRead(3) shows
     * 5. setAssistant must have run first, or mChatDoctor is null.
     */
    public void setAssistantUnRead(int unRead) {
        mChatDoctor.unread += unRead;
        mEffectBtnUnRead.setVisibility(View.VISIBLE);
        mEffectBtnUnRead.setText("" + mChatDoctor.unread);
    }

    @Click({R.id.itemLayout_assistant, R.id.itemLayout_history})
    void onClick(View view) {
        switch (view.getId()) {
        case R.id.itemLayout_history:
            ChatDoctorHistoryActivity_.intent(getContext()).start();
            break;
        case R.id.itemLayout_assistant:
            // Tapping the assistant entry does nothing until setAssistant has supplied a doctor.
            if (!CommonUtility.Utility.isNull(mChatDoctor)) {
                if (mChatDoctor.unread > 0) {
                    // The pending count goes to the fragment before it is zeroed; swapping these
                    // two lines would pass 0.
                    mFragment.getAndSendUnReadCount(mChatDoctor.unread);
                    mChatDoctor.unread = 0;
                    mEffectBtnUnRead.setVisibility(View.GONE);
                }
                if (!CommonUtility.Utility.isNull(mChatDoctor)) {
                    XiaoBangActivity_.intent(getContext()).mChatDoctor(mChatDoctor).start();
                }
            }
            break;
        default:
            break;
        }
    }

    public ChatDoctorListFooter(Context context) {
        super(context);
        init();
    }

    public ChatDoctorListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called from both constructors so push refresh events reach onEventMainThread.
     */
    void init() {
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(EventTypePushRefresh event) {
        String classType = event.classType;
        // getClass() is the runtime class, so when built through the subclass this compares
        // against "ChatDoctorListFooter_", not this class's own name.
        if (getClass().getSimpleName().equals(classType)) {
            // The tag must be an Integer: another type throws ClassCastException, and null throws
            // NullPointerException on unboxing. With 5 unread and a tag of 2 the count becomes 3
            // and the marker stays; at 0 or below it hides.
            int count = (Integer) event.getTag();
            mUnReadCount -= count;
            setFindBackDoctorUnReadCount(mUnReadCount);
        }
    }
}
