/*
 * Holds one chat thread with a doctor: the thread id, the doctor list, unread and total counts,
 * and the latest message. It can be built from a push message, from a doctor plus a known thread
 * id, or from a doctor plus the current user's id. The static getThreadId gives one id per pair of
 * users, so both sides of a conversation resolve to the same thread.
 */
package com.evdetec.patient.doctor.entity;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatMessage;
import com.alnedex.pd.chat.entity.ChatMsgService;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.receiver.entity.PushMessage;

import java.io.Serializable;

public class ChatDoctor implements Serializable{
    /**
     * isHidden : 是否隐藏
     * users : 进行对话的用户列表
     * latestMessage : 最近的一条消息
     * services : 该对话拥有的服务
     */

    public String threadId;
    public boolean isHidden;
    public String   userId;
    public Doctor[]   users;
    public String   withId;

    public int unread;
    public int total;

    public ChatMsgService[] services;
    public ChatMessage latestMessage;

    public ChatDoctor(){ }

    public ChatDoctor(PushMessage mPushMessage, ChatMessage mChatMessage){
        threadId = mPushMessage.thread_id;
        unread = 0;
        total = 0;
        // Only this constructor sets withId; the other constructors leave withId, userId and
        // isHidden at their defaults.
        withId = mPushMessage.sender.user_id;
        users = new Doctor[]{
                new Doctor(mPushMessage.sender.user_id, mPushMessage.sender.name)
        };
        latestMessage = mChatMessage;
    }

    public ChatDoctor(Doctor doctor, String thread_id) {
        threadId = thread_id;
        total = 0;
        unread = 0;
        users = new Doctor[]{
            doctor
        };
        latestMessage = null;
    }

    /**
     * The smaller id goes first, so the argument order does not matter: user 42 with 7 and user 7
     * with 42 both give "7_42", and equal ids give "5_5".
     */
    public static final String getThreadId(long userId, long toId) {
        StringBuffer sb = new StringBuffer();
        return toId < userId ? sb.append(toId).append("_").append(userId).toString() : sb.append(userId).append("_").append(toId).toString();
    }

    public ChatDoctor(Doctor doctor, ChatMessage lastMessage, int userId) {
        threadId = getThreadId(userId, doctor.userId);
        total = 0;
        unread = 0;
        users = new Doctor[]{doctor};
        latestMessage = lastMessage;
    }

    public Doctor getDoctor() {
        // Returns the first entry of users, or null when users is null or empty.
        return !CommonUtility.Utility.isNull(users) && users.length > 0 ? users[0] : null;
    }
}
