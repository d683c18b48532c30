package com.alnedex.pd.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.chat.adapter.CommonChatAdapter;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.event.EventTypeResend;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;

/**
 * One row of a chat list. A row's layout may hold, by id: the sender's avatar
 * (imageLoader_user_head, carrying the message for its click listener), the time line
 * (mTextChatTime, shown when the message comes five minutes or more after the one before it), the
 * message's bubble (mLayoutChatContent, whose long press goes to the long click listener), and for
 * the user's own messages the sending mark (mProgressChatSending) and the failed mark
 * (mImageChatSendFailed, a tap on it sends the message again through EventTypeResend).
 * <p>
 * A subclass inflates its layout (in its constructor, or through AndroidAnnotations) and then calls
 * {@link #initData()}; it shows its message's own content in
 * {@link #setChatMsg(CommonChatAdapter, CommonChatMessage, int)}, after calling the super method.
 */
public class BaseChatView extends LinearLayout {

    /** The gap after which a message shows its time again. */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    /**
     * Told that a message's bubble was long-pressed (e.g. to offer copy or bookmark).
     */
    public interface IChatViewOnLongClickListener {
        void onChatViewLongClick(View view, CommonChatMessage chatMessage);
    }

    protected ImageLoaderView mImageAvatar;
    protected TextView mTextChatTime;
    protected View mLayoutChatContent;
    protected View mProgressChatSending;
    protected View mImageChatSendFailed;

    protected CommonChatAdapter mChatAdapter;
    protected CommonChatMessage mChatMessage;
    protected int mPosition;

    private View.OnClickListener mOnHeaderIconClickListener;
    private IChatViewOnLongClickListener mChatViewOnLongClickListener;

    public BaseChatView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BaseChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Finds the common parts of the row's layout and wires them; called once the layout is in.
     */
    public void initData() {
        mImageAvatar = (ImageLoaderView) findViewById(R.id.imageLoader_user_head);
        mTextChatTime = (TextView) findViewById(R.id.mTextChatTime);
        mLayoutChatContent = findViewById(R.id.mLayoutChatContent);
        mProgressChatSending = findViewById(R.id.mProgressChatSending);
        mImageChatSendFailed = findViewById(R.id.mImageChatSendFailed);
        if (mImageAvatar != null && mOnHeaderIconClickListener != null) {
            mImageAvatar.setOnClickListener(mOnHeaderIconClickListener);
        }
        if (mLayoutChatContent != null) {
            mLayoutChatContent.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mChatViewOnLongClickListener == null || mChatMessage == null) {
                        return false;
                    }
                    mChatViewOnLongClickListener.onChatViewLongClick(v, mChatMessage);
                    return true;
                }
            });
        }
        if (mImageChatSendFailed != null) {
            mImageChatSendFailed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventTypeResend(mChatMessage));
                }
            });
        }
    }

    /**
     * Shows chatMessage, the item at position of chatAdapter: here its time line, the message on
     * the avatar, and the sending state.
     */
    public void setChatMsg(CommonChatAdapter chatAdapter, CommonChatMessage chatMessage, int position) {
        mChatAdapter = chatAdapter;
        mChatMessage = chatMessage;
        mPosition = position;
        if (mImageAvatar != null) {
            CommonUtility.UIUtility.setObj2View(mImageAvatar, chatMessage);
        }
        if (mTextChatTime != null) {
            CommonChatMessage previous = position > 0 ? (CommonChatMessage) chatAdapter.getItem(position - 1) : null;
            if (previous == null || chatMessage.createTime - previous.createTime >= TIME_GAP) {
                mTextChatTime.setVisibility(VISIBLE);
                mTextChatTime.setText(formatTime(chatMessage.createTime));
            } else {
                mTextChatTime.setVisibility(GONE);
            }
        }
        if (mProgressChatSending != null) {
            mProgressChatSending.setVisibility(chatMessage.isUploading ? VISIBLE : GONE);
        }
        if (mImageChatSendFailed != null) {
            mImageChatSendFailed.setVisibility(!chatMessage.isUploading && chatMessage.sendStatus == 1 ? VISIBLE : GONE);
        }
    }

    /**
     * Shows the sender's avatar: for another's message the doctor's (the default doctor avatar
     * when the doctor is not known), for one's own the patient's.
     */
    public void setAvatar(boolean fromOther, Doctor doctor, Patient patient) {
        if (mImageAvatar == null) {
            return;
        }
        if (fromOther) {
            mImageAvatar.loadImage(doctor != null ? doctor.avatar : null, R.drawable.pd_view_doctor_avatar);
        } else {
            mImageAvatar.loadImage(patient.avatar, R.drawable.pd_view_user_avatar);
        }
    }

    /**
     * The patient app's avatars: a received message shows avatarRes (e.g. the service's picture),
     * one's own message the signed-in user's avatar.
     */
    public void setAvatarByClient(boolean received, int avatarRes) {
        if (mImageAvatar == null) {
            return;
        }
        if (received) {
            mImageAvatar.loadLocalDrawable(avatarRes);
        } else {
            Patient patient = UserUtility_.getInstance_(getContext()).getUserEntity();
            mImageAvatar.loadImage(patient.avatar, R.drawable.pd_view_user_avatar);
        }
    }

    public void setOnHeaderIconClickListener(View.OnClickListener listener) {
        mOnHeaderIconClickListener = listener;
        if (mImageAvatar != null) {
            mImageAvatar.setOnClickListener(listener);
        }
    }

    public void setChatViewOnLongClickListener(IChatViewOnLongClickListener listener) {
        mChatViewOnLongClickListener = listener;
    }

    /** "HH:mm" for today, "MM-dd HH:mm" this year, "yyyy-MM-dd HH:mm" before. */
    private static String formatTime(long millis) {
        DateTime time = new DateTime(millis);
        DateTime now = DateTime.now();
        if (time.toLocalDate().equals(now.toLocalDate())) {
            return time.toString("HH:mm");
        }
        return time.getYear() == now.getYear() ? time.toString("MM-dd HH:mm") : time.toString("yyyy-MM-dd HH:mm");
    }
}
