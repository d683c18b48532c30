/*
 * Chooses a row layout for each message in a doctor–patient chat and fills in the avatars.
 * getItemViewType turns each message's type and sender into a view-type number. When the view
 * holder builds a row, it reads that number for the current position and creates the matching left
 * or right bubble view, with this adapter as its avatar click listener. Both row population and
 * avatar taps use senderOf to find the sending doctor, falling back to the current doctor. Tapping
 * a doctor's avatar opens that doctor's home page and records a click report.
 */
package com.evdetec.patient.chat.adapter;

import android.content.Context;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.view.GreenBubbleLeftView_;
import com.alnedex.common.utility.CommonUtility;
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
import com.alnedex.report.ActionInfo;

import java.util.List;

public class ChatAdapter extends BaseChatAdapter implements View.OnClickListener {

    /**
     * Drawn as the right-hand doctor avatar, and returned by senderOf when no listed doctor
     * matches the sender.
     */
    private Doctor mCurrentDoctor;
    /**
     * May be null, in which case senderOf skips the search and returns the current doctor.
     */
    private List<Doctor> mDoctors;

    public ChatAdapter(final Context context, List<Doctor> doctors, Doctor doctor, BaseDoctorPatientChatFragment doctorPatientChatFragment, BaseChatView.IChatViewOnLongClickListener mChatViewOnLongClickListener) {
        // Passing ChatViewHolder.class makes the base adapter create this inner holder type for
        // every row.
        super(context, ChatViewHolder.class, doctorPatientChatFragment, mChatViewOnLongClickListener);
        mDoctors = doctors;
        mCurrentDoctor = doctor;
    }

    /** The listed doctor with the sender's id, or the current doctor when none is listed. */
    private Doctor senderOf(long fromId) {
        if (mDoctors != null) {
            // Linear search where the first match wins, so if two entries share an id the earlier
            // one is used.
            for (Doctor d : mDoctors) {
                if (d.getUserId() == fromId) {
                    return d;
                }
            }
        }
        return mCurrentDoctor;
    }

    public class ChatViewHolder extends BaseChatAdapter.BaseChatViewHolder {

        @Override
        protected View createViewAndMapHolder() {
            BaseChatView convertView = null;
            convertView = (BaseChatView) super.createViewAndMapHolder();
            // This is the view type computed by getItemViewType below for the row being built, so
            // the two methods must agree on numbers. For example, a text message sent by the
            // patient gives 3, which builds ChatNormalTextRightView.
            int chatFrom = ChatAdapter.this.getItemViewType(ChatAdapter.this.getPosition());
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
                case 11:
                    convertView = GreenBubbleLeftView_.build(_context);
                    break;
                // Any other type, such as 13 or 22, keeps the view returned by
                // super.createViewAndMapHolder().
                default:
                    break;
            }
            convertView.setOnHeaderIconClickListener(ChatAdapter.this);
            return convertView;
        }

        @Override
        public void operatePopulateItemView(BaseChatView baseView, ChatMessage msg, int position) {
            boolean leftSide = false;
            // Any message not sent by the patient is drawn on the left, with the doctor who sent
            // it as its avatar.
            if (mPatient.getUserId() != msg.getFromId()) {
                leftSide = true;
            }
            baseView.setAvatar(leftSide, leftSide ? senderOf(msg.getFromId()) : mCurrentDoctor, mPatient);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageLoader_user_head:
                // The message is read from the tapped avatar view, and a null result means the tap
                // is ignored.
                CommonChatMessage model = (CommonChatMessage) CommonUtility.UIUtility.getObjFromView(v);
                if (CommonUtility.Utility.isNull(model)) break;
                // Taps on the patient's own avatar do nothing.
                if (mPatient.getUserId() == model.getFromId()) break;
                Doctor doctor = senderOf(model.getFromId());
                // If no listed doctor matches the sender, this opens the current doctor's page.
                BaseDoctorHomeActivity_.intent(_context).mDoctorId(doctor.getUserId()).start();
                WApplication.mReport.saveOnClick(_context, new ActionInfo("10042", "1003", 50, CommonUtility.formatString(doctor.getUserId())));
                break;
            default:
                break;
        }
    }

    // Maps the message type to a view type, depending on whether the patient sent it
    @Override
    public int getItemViewType(int position) {
        // Message types not handled in either switch keep the base adapter's view type.
        int viewType = super.getItemViewType(position);
        ChatMessage item = getItem(position);
        // Messages sent by the patient: type 0 becomes right-side text (3), or 13 when it is a
        // blood-sugar chart, and type 5 becomes 7.
        if (mPatient.getUserId() == item.getFromId()) {
            switch (item.getMsgType()) {
                case 0:
                    if (item.isBloodSugarChart()) {
                        viewType = 13;
                    } else {
                        viewType = 3;
                    }
                    break;
                case 5:
                    viewType = 7;
                    break;
                case 18:
                    // Inside a type-18 message, patientApp's showLeftSide picks 22 or 23. Without
                    // patientApp, a ChatMsg of type 4 gives 22 and anything else gives 12, and a
                    // missing ChatMsg also gives 12.
                    ChatMsg chatMsg = (ChatMsg) item.getMsgByObj();
                    if (chatMsg != null) {
                        ChatWebViewContent patientApp = chatMsg.getPatientApp();
                        if (patientApp != null) {
                            if (patientApp.isShowLeftSide()) {
                                viewType = 22;
                            } else {
                                viewType = 23;
                            }
                        } else if (chatMsg.type == 4) {
                            viewType = 22;
                        } else {
                            viewType = 12;
                        }
                    } else {
                        viewType = 12;
                    }
                    break;

                default:
                    break;
            }
        } else {
            // Messages from anyone else: types 0 and 17 both become left text (0), and types 1 and
            // 2 map to the left voice and picture views that the holder builds.
            switch (item.getMsgType()) {
                case 0:
                    viewType = 0;
                    break;
                case 1:
                    viewType = 1;
                    break;
                case 2:
                    viewType = 2;
                    break;
                case 17:
                    viewType = 0;
                    break;
                case 15:
                    viewType = 16;
                    break;
                case 16:
                    viewType = 19;
                    break;
                case 18:
                    ChatMsg chatMsg = (ChatMsg) item.getMsgByObj();
                    if (chatMsg != null) {
                        ChatWebViewContent patientApp = chatMsg.getPatientApp();
                        if (patientApp != null) {
                            if (patientApp.isShowLeftSide()) {
                                viewType = 22;
                            } else {
                                viewType = 23;
                            }
                        } else {
                            // Unlike the patient branch, a missing patientApp always gives 22,
                            // whatever chatMsg.type is.
                            viewType = 22;
                        }
                    } else {
                        viewType = 12;
                    }
                    break;
                case 19:
                    viewType = 24;
                    break;
                default:
                    break;
            }
        }
        return viewType;
    }
}
