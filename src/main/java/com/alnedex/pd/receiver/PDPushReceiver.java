package com.alnedex.pd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.NotificationManagementUtility_;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.CommonChatMessage;
import com.alnedex.pd.chat.entity.GroupChatMessage;
import com.alnedex.pd.chat.entity.PrivateChatMessage;
import com.alnedex.pd.chat.event.EventTypeChatSendOrReceiver;
import com.alnedex.pd.notices.entity.MyNotification;
import com.alnedex.pd.receiver.entity.PushMessage;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.report.ActionInfo;

import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push messages (JPush) of the app. Each carries a PushMessage as JSON in its extra
 * (JPushInterface.EXTRA_EXTRA), its type saying what it is about.
 * <ul>
 * <li>A custom message (ACTION_MESSAGE_RECEIVED) of type TYPE_CHAT, TYPE_GROUP_CHAT or
 * TYPE_PRIVATE_CHAT brings a chat message as JSON (EXTRA_MESSAGE; a group chat's extra also says
 * its "groupType": 0 a group, 1 a doctor team): its thread joins MSG_THREAD, the threads waiting
 * to be read, and the subclass takes it (messageReceived, groupChatMessageReceived,
 * privateMessageReceived), ringing (when the ringer is on: isOpenSpeaker) or showing it as a
 * notification (showNotificationMsg, which opens the subclass's getXxxNotificationIntent). One of
 * type TYPE_UPLOAD_DATA asks for the patient's data (uploadDataByPatient).</li>
 * <li>A notification shown (ACTION_NOTIFICATION_RECEIVED) goes to notificationReceived.</li>
 * <li>A notification tapped (ACTION_NOTIFICATION_OPENED) goes to notificationOpen, with the push as
 * a notification (mNotification: its title and text) and mIsBackHome set when the app wasn't
 * open (leaving the screen opened then goes to the main page).</li>
 * </ul>
 */
@EReceiver
public abstract class PDPushReceiver extends BroadcastReceiver {

    /** Push types of the custom messages. */
    public static final int TYPE_CHAT         = 1;
    public static final int TYPE_GROUP_CHAT   = 3;
    public static final int TYPE_PRIVATE_CHAT = 4;
    public static final int TYPE_UPLOAD_DATA  = 7;

    /** The id of the chat notification: a newer chat message replaces it. */
    static final int NOTIFICATION_ID_CHAT = 1;

    /** The chat threads with messages waiting since the user last left the app's data (clearData). */
    public static final Set<String> MSG_THREAD = new HashSet<String>();

    @Bean
    public UserUtility mUserUtility;

    public Context mContext;
    /** The push being handled. */
    public PushMessage mPushMessage;
    /** A tapped notification's push, as a notification (title, text, type). */
    public MyNotification mNotification;
    /** The report of a tapped notification: the push type in param2; the subclass names it in param1. */
    public ActionInfo mActionInfo;
    /** The screen a tapped notification opens goes to the main page when left (the app wasn't open). */
    public boolean mIsBackHome;
    /** Whether the ringer is on, so a message may ring. */
    public boolean isOpenSpeaker;
    /** The id of the notification shown for this push (ACTION_NOTIFICATION_RECEIVED). */
    public int mNotificationId;

    /** Forgets the threads waiting to be read (the user logged out). */
    public static void clearData() {
        synchronized (MSG_THREAD) {
            MSG_THREAD.clear();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle extras = intent.getExtras();
        String extra = extras == null ? null : extras.getString(JPushInterface.EXTRA_EXTRA);
        mPushMessage = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(extra, PushMessage.class);
        if (mPushMessage == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        isOpenSpeaker = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        String action = intent.getAction();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String message = extras.getString(JPushInterface.EXTRA_MESSAGE);
            switch (mPushMessage.getType()) {
                case TYPE_CHAT:
                    addThread();
                    messageReceived(context, intent, CommonUtility.JSONObjectUtility.convertJSONObject2Obj(message, ChatMessage.class));
                    break;
                case TYPE_GROUP_CHAT:
                    addThread();
                    groupChatMessageReceived(context, intent, CommonUtility.JSONObjectUtility.convertJSONObject2Obj(message, GroupChatMessage.class),
                            groupType(extra));
                    break;
                case TYPE_PRIVATE_CHAT:
                    addThread();
                    privateMessageReceived(context, intent, CommonUtility.JSONObjectUtility.convertJSONObject2Obj(message, PrivateChatMessage.class));
                    break;
                case TYPE_UPLOAD_DATA:
                    uploadDataByPatient(mPushMessage);
                    break;
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            mNotificationId = extras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            notificationReceived(context, mPushMessage);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            JSONObject notification = new JSONObject();
            try {
                notification.put("type", mPushMessage.getType());
                notification.put("title", extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                notification.put("content", extras.getString(JPushInterface.EXTRA_ALERT));
                notification.put("createTime", System.currentTimeMillis());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            mNotification = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(notification, MyNotification.class);
            mActionInfo = new ActionInfo();
            mActionInfo.param2 = String.valueOf(mPushMessage.getType());
            mIsBackHome = !CommonUtility.UIUtility.isAppOnForeground(context);
            notificationOpen(context, intent);
        }
    }

    private void addThread() {
        synchronized (MSG_THREAD) {
            MSG_THREAD.add(mPushMessage.getThread_id());
        }
    }

    /** The "groupType" of a group chat push's extra (0 when none). */
    private static int groupType(String extra) {
        try {
            return new JSONObject(extra).optInt("groupType");
        } catch (JSONException e) {
            return 0;
        }
    }

    /** A chat message from a doctor or the assistant came. */
    public abstract void messageReceived(Context context, Intent intent, ChatMessage chatMessage);

    /** A message of a group (groupType 0) or doctor team (groupType 1) chat came: the chat screens are told. */
    public void groupChatMessageReceived(Context context, Intent intent, GroupChatMessage message, int groupType) {
        EventBus.getDefault().post(new EventTypeChatSendOrReceiver());
    }

    /** A private message from another user came: the chat screens are told. */
    public void privateMessageReceived(Context context, Intent intent, PrivateChatMessage message) {
        EventBus.getDefault().post(new EventTypeChatSendOrReceiver());
    }

    /**
     * Shows msg as the chat notification: the sender's name and the message; tapping it opens the
     * subclass's intent for it (for a group chat message, id is its groupType).
     */
    public <T extends CommonChatMessage> void showNotificationMsg(Context context, T msg, int id) {
        Intent intent;
        if (msg instanceof ChatMessage) {
            intent = getNotificationIntent(context, (ChatMessage) msg);
        } else if (msg instanceof GroupChatMessage) {
            intent = getGroupChatNotificationIntent(context, (GroupChatMessage) msg, id);
        } else {
            intent = getPrivateNotificationIntent(context, (PrivateChatMessage) msg);
        }
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        String sender = mPushMessage.getSender() == null ? null : mPushMessage.getSender().name;
        String content = sender == null ? msg.getMsgContent(context) : CommonUtility.formatString(sender, ": ", msg.getMsgContent(context));
        NotificationManagementUtility_.getInstance_(context).showNotificationWithForward(intent, content, NOTIFICATION_ID_CHAT);
    }

    /** Shows a private message as the chat notification. */
    public void showNotificationMsg(Context context, PrivateChatMessage msg) {
        showNotificationMsg(context, msg, 0);
    }

    /** The screen a chat message's notification opens. */
    protected abstract Intent getNotificationIntent(Context context, ChatMessage chatMessage);

    /** The screen a group chat message's notification opens. */
    public abstract Intent getGroupChatNotificationIntent(Context context, GroupChatMessage message, int groupType);

    /** The screen a private message's notification opens. */
    public abstract Intent getPrivateNotificationIntent(Context context, PrivateChatMessage message);

    /** A notification was shown (mNotificationId). */
    public abstract void notificationReceived(Context context, PushMessage pushMessage);

    /** A notification was tapped: the screen of what it is about. */
    public abstract void notificationOpen(Context context, Intent intent);

    /** The server asks for the patient's data. */
    public abstract void uploadDataByPatient(PushMessage pushMessage);

    /** The patient's plan changed (pushes 44 to 46): the local plan is fetched anew. */
    public abstract void syncPlan(PushMessage pushMessage);
}
