/*
 * Maps each message of a patient's chat thread to a row view and sends avatar taps to a doctor's
 * home page. getItemViewType starts from the base adapter's type and overrides it by comparing the
 * sender id with mPatient's user id and then switching on the message type. The inner holder's
 * createViewAndMapHolder asks the outer adapter for the type at the current position and builds
 * the matching view, registering the adapter as that view's avatar click listener. Avatar
 * rendering in operatePopulateItemView and navigation in onClick both resolve senders through
 * listedSender, so mDoctors feeds both.
 */
package com.alnedex.py.chat.adapter;

import android.content.Context;
import android.view.View;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.chat.adapter.BaseChatAdapter;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatMsg;
import com.alnedex.pd.chat.entity.ChatWebViewContent;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.fragment.BaseDoctorPatientChatFragment;
import com.alnedex.pd.chat.view.BaseChatView;
import com.alnedex.pd.chat.view.ChatNormalPicLeftView;
import com.alnedex.pd.chat.view.ChatNormalPicRightView;
import com.alnedex.pd.chat.view.ChatNormalTextLeftView;
import com.alnedex.pd.chat.view.ChatNormalTextRightView;
import com.alnedex.pd.chat.view.ChatNormalVoiceLeftView;
import com.alnedex.pd.chat.view.ChatNormalVoiceRightView;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.py.R;
import com.alnedex.report.ActionInfo;

import java.util.List;

/**
 * Chat list adapter for one thread. It picks each message's view type from the sender and the
 * message type, and sends avatar taps to the sender's home page.
 */
public class XiaoBangAdapter extends BaseChatAdapter implements View.OnClickListener {

    /**
     * Sender lookup list from the caller; it may be null, and then every lookup returns null.
     */
    private List<Doctor> mDoctors;
    /**
     * Fallback for taps on unlisted senders; its user id is read without a check, so it must be
     * set whenever such a tap can happen.
     */
    private Doctor       mCurrentDoctor;

    /**
     * doctors is the lookup list for avatars of incoming messages, matched by sender id.
     * currentDoctor is opened when a tapped sender is not in that list.
     */
    public XiaoBangAdapter(Context con, List<Doctor> doctors, Doctor currentDoctor, BaseDoctorPatientChatFragment fragment, BaseChatView.IChatViewOnLongClickListener mChatViewOnLongClickListener) {
        super(con, ChatViewHolder.class, fragment, mChatViewOnLongClickListener);
        mDoctors = doctors;
        mCurrentDoctor = currentDoctor;
    }

    /** The listed doctor with the sender's id, or null when none is listed. */
    private Doctor listedSender(long fromId) {
        if (mDoctors != null) {
            // Linear scan where the first match wins, so a duplicated user id always resolves to
            // its earlier entry; it runs on every row bind and every avatar tap.
            for (Doctor d : mDoctors) {
                if (d.getUserId() == fromId) {
                    return d;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageLoader_user_head:
                // The message is taken from an object attached to the tapped view; if none is
                // found, the tap ends silently.
                CommonChatMessage chatMessage = (CommonChatMessage) CommonUtility.UIUtility.getObjFromView(v);
                if (CommonUtility.Utility.isNull(chatMessage)) {
                    return;
                }
                // Tapping the patient's own avatar does nothing. Any other sender's avatar opens
                // that sender's home page, or the current doctor's if the sender is not listed.
                if (mPatient.getUserId() == chatMessage.getFromId()) {
                    return;
                }

                Doctor doctor = listedSender(chatMessage.getFromId());
                if (doctor == null) {
                    doctor = mCurrentDoctor;
                }
                // For example, a sender id missing from mDoctors opens mCurrentDoctor's page, and
                // the report below logs that same fallback id.
                BaseDoctorHomeActivity_.intent(_context).mDoctorId(doctor.getUserId()).start();
                // 保存 Action
                PDApplication.mReport.saveOnClick(_context, new ActionInfo("10042", "1003", 50, CommonUtility.formatString(doctor.getUserId())));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Message types not matched by either switch below keep this base value.
        int chatMessageType = super.getItemViewType(position);
        ChatMessage chatMessage = getItem(position);
        // Outgoing branch, for messages sent by the patient.
        if (mPatient.getUserId() == chatMessage.getFromId()) {
            switch (chatMessage.getMsgType()) {
                case 0:
                    // A text message from the patient becomes 13 when it carries a blood sugar
                    // chart and 3 otherwise.
                    chatMessageType = chatMessage.isBloodSugarChart() ? 13 : 3;
                    break;
                case 5:
                    chatMessageType = 7;
                    break;
                case 18: {
                    // Type 18 is resolved from the parsed message object: a patientApp entry picks
                    // 22 or 23 by its side flag, an inner type of 4 gives 22, any other inner type
                    // gives 12, and a missing object gives 12.
                    ChatMsg chatMsg = (ChatMsg) chatMessage.getMsgByObj();
                    if (null != chatMsg) {
                        ChatWebViewContent patientApp = chatMsg.getPatientApp();
                        if (null != patientApp) {
                            if (patientApp.isShowLeftSide()) {
                                chatMessageType = 22;
                            } else {
                                chatMessageType = 23;
                            }
                        } else {
                            if (chatMsg.type == 4) {
                                chatMessageType = 22;
                            } else {
                                chatMessageType = 12;
                            }
                        }
                    } else {
                        chatMessageType = 12;
                    }
                }
                    break;
                default:
                    break;
            }
        } else {
            // Incoming branch; unlike the outgoing one, types 0 and 17 both map to 0, and type 18
            // without a patientApp always gives 22 whatever its inner type.
            switch (chatMessage.getMsgType()) {
                case 0:
                    chatMessageType = 0;
                    break;
                case 1:
                    chatMessageType = 1;
                    break;
                case 2:
                    chatMessageType = 2;
                    break;
                case 15:
                    chatMessageType = 16;
                    break;
                case 16:
                    chatMessageType = 19;
                    break;
                case 17:
                    chatMessageType = 0;
                    break;
                case 18:
                    // Same patientApp rule as the outgoing branch, with no check of the inner
                    // type.
                    ChatMsg chatMsg = (ChatMsg) chatMessage.getMsgByObj();
                    if (null != chatMsg) {
                        ChatWebViewContent patientApp = chatMsg.getPatientApp();
                        if (null != patientApp) {
                            if (patientApp.isShowLeftSide()) {
                                chatMessageType = 22;
                            } else {
                                chatMessageType = 23;
                            }
                        } else {
                            chatMessageType = 22;
                        }
                    } else {
                        chatMessageType = 12;
                    }
                    break;
                // Any message type not listed here, for example 5, keeps the base type.
                case 19:
                    chatMessageType = 24;
                    break;
                default:
                    break;
            }
        }
        return chatMessageType;
    }

    /**
     * Binds sender-specific details onto rows built by the base adapter.
     */
    public class ChatViewHolder extends BaseChatAdapter.BaseChatViewHolder {

        @Override
        public void operatePopulateItemView(BaseChatView baseView, ChatMessage chatMessage, int position) {
            // A row counts as from another user whenever its sender id differs from the patient's
            // id.
            boolean fromOther = false;
            if (mPatient.getUserId() != chatMessage.getFromId()) {
                fromOther = true;
            }
            // The patient's own rows pass a null doctor, so setAvatar gets only mPatient for them;
            // incoming rows from unlisted senders also pass null.
            Doctor doctor = fromOther ? listedSender(chatMessage.getFromId()) : null;
            baseView.setAvatar(fromOther, doctor, mPatient);
        }

        @Override
        protected View createViewAndMapHolder() {
            BaseChatView convertView = (BaseChatView) super.createViewAndMapHolder();
            // The type is recomputed for the adapter's current position, so the view built here
            // matches the row being created.
            int chatFrom = XiaoBangAdapter.this.getItemViewType(XiaoBangAdapter.this.getPosition());
            // Only types 0 to 5 get a view here; every other type, such as 13, 22 or 24, keeps the
            // view returned by super.createViewAndMapHolder.
            switch (chatFrom) {
                case 0:
                    convertView = new ChatNormalTextLeftView(_context);
                    break;
                case 1:
                    convertView = new ChatNormalVoiceLeftView(_context);
                    break;
                case 2:
                    convertView = new ChatNormalPicLeftView(_context);
                    break;
                case 3:
                    convertView = new ChatNormalTextRightView(_context);
                    break;
                case 4:
                    convertView = new ChatNormalVoiceRightView(_context);
                    break;
                case 5:
                    convertView = new ChatNormalPicRightView(_context);
                    break;
                default:
                    break;
            }
            // Registering the adapter on each view is what routes avatar taps into onClick.
            convertView.setOnHeaderIconClickListener(XiaoBangAdapter.this);
            return convertView;
        }
    }
}
