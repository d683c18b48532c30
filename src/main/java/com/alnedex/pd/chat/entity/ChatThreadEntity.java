/*
 * One chat thread, from the server list (no-arg constructor), from a push message, or from static
 * factories. For a single chat, the factories derive the thread id from the two user ids, smaller
 * first, so both sides compute the same id. getChatThreadEntityFromList finds a thread by id.
 * getDoctor builds a Doctor from withId, name and avatar when none came with the data, and keeps
 * it.
 */
package com.alnedex.pd.chat.entity;

import android.content.Context;

import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.receiver.entity.PushMessage;
import com.alnedex.pd.user.utility.UserUtility_;

import java.io.Serializable;
import java.util.List;

/**
 * 一个会话 (/weitang/chat/new/message/thread/list 的一项)：对方 (withId、name、avatar、role)、最后一条消息、
 * 未读数 (unread 聊天消息，sysUnread 系统消息)。type 1 为单聊，2 为群聊。
 * 单聊的 threadId 由双方的用户 id 组成：小的在前，"_" 连接，例如 "7_42"。
 */
public class ChatThreadEntity implements Serializable {

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_GROUP  = 2;

    private String         threadId;
    private long           withId;
    private String         name;
    private String         avatar;
    private int            role;
    private String         content;
    private long           lastMsgId;
    private long           lastMsgTime;
    private int            unread;
    private int            sysUnread;
    /**
     * Any path that does not set type leaves a single chat.
     */
    private int            type = TYPE_SINGLE;
    private boolean        isHidden;
    private List<UserTags> userTags;
    private Doctor         doctor;

    public ChatThreadEntity() {
    }

    /**
     * 由聊天推送建立的单聊
     */
    public ChatThreadEntity(PushMessage pushMessage) {
        // A new thread from a push starts with 0 unread.
        this(pushMessage, 0, TYPE_SINGLE);
    }

    /**
     * 由聊天推送建立的会话
     *
     * @param unread 未读数
     * @param type   TYPE_SINGLE 或 TYPE_GROUP
     */
    public ChatThreadEntity(PushMessage pushMessage, int unread, int type) {
        this.threadId = pushMessage.getThread_id();
        this.unread = unread;
        this.type = type;
        PushMessage.Sender sender = pushMessage.getSender();
        // Without a sender the doctor, withId, name and avatar stay unset, and getDoctor later
        // builds a Doctor with id "0".
        if (sender != null) {
            this.doctor = new Doctor(sender.user_id, sender.name);
            this.doctor.avatar = sender.avatar;
            // withId is read back from the Doctor just built, not straight from the sender.
            this.withId = doctor.getUserId();
            this.name = sender.name;
            this.avatar = sender.avatar;
        }
    }

    /**
     * 两个用户的单聊会话 id
     */
    public static String getThreadId(long userId, long toId) {
        // The smaller id goes first: (15, 3) and (3, 15) both give "3_15"; equal ids give "3_3".
        return toId < userId ? toId + "_" + userId : userId + "_" + toId;
    }

    /**
     * 当前用户与 withId 的单聊会话 id
     */
    public static String getThreadId(Context context, long withId) {
        // Needs a signed-in user, whose id is the other half of the thread id.
        return getThreadId(UserUtility_.getInstance_(context).getUserEntity().getUserId(), withId);
    }

    public static ChatThreadEntity getChatThreadEntity(Context context, long withId, String name) {
        return getChatThreadEntity(context, withId, name, null);
    }

    public static ChatThreadEntity getChatThreadEntity(Context context, long withId, String name, String avatar) {
        return getChatThreadEntity(context, getThreadId(context, withId), withId, name, avatar);
    }

    /**
     * role, content, unread and the counts keep their defaults.
     */
    public static ChatThreadEntity getChatThreadEntity(Context context, String threadId, long withId, String name, String avatar) {
        ChatThreadEntity entity = new ChatThreadEntity();
        entity.threadId = threadId;
        entity.withId = withId;
        entity.name = name;
        entity.avatar = avatar;
        entity.type = TYPE_SINGLE;
        return entity;
    }

    /**
     * 私信会话
     */
    public static ChatThreadEntity getChatThreadEntity(String threadId, String name, String avatar) {
        // withId stays 0 here, so getDoctor on this entity gives a Doctor with id "0".
        ChatThreadEntity entity = new ChatThreadEntity();
        entity.threadId = threadId;
        entity.name = name;
        entity.avatar = avatar;
        entity.type = TYPE_SINGLE;
        return entity;
    }

    /**
     * 列表里 threadId 的会话，没有时为 null
     */
    public static ChatThreadEntity getChatThreadEntityFromList(String threadId, List<ChatThreadEntity> list) {
        // A null id or list gives null; the first entry with an equal threadId wins, and entries
        // with a null threadId never match.
        if (threadId == null || list == null) return null;
        for (ChatThreadEntity entity : list) {
            if (threadId.equals(entity.threadId)) return entity;
        }
        return null;
    }

    public String getThreadId() {
        return threadId;
    }

    public long getWithId() {
        return withId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRole() {
        return role;
    }

    public String getContent() {
        // Never null; a missing content reads as "" so a row shows nothing.
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void plusUnread() {
        // No upper bound here; only getUnreadCount caps the shown value.
        unread++;
    }

    /**
     * 未读数的文字，超过 99 为 "99+"
     */
    public String getUnreadCount() {
        // 0 gives "0", 99 gives "99", 100 gives "99+".
        return unread > 99 ? "99+" : String.valueOf(unread);
    }

    public int getSysUnread() {
        return sysUnread;
    }

    public void setSysUnread(int sysUnread) {
        this.sysUnread = sysUnread;
    }

    public boolean isSingleChat() {
        return type == TYPE_SINGLE;
    }

    public boolean isGroupChat() {
        return type == TYPE_GROUP;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public List<UserTags> getUserTags() {
        return userTags;
    }

    /**
     * 会话的对方 (医生或系统账号)；列表没有带时由 withId、name、avatar 组成
     */
    public Doctor getDoctor() {
        // Built on the first call and cached; the id is the decimal string of withId, e.g. 42
        // becomes "42".
        if (doctor == null) {
            doctor = new Doctor(String.valueOf(withId), name);
            doctor.avatar = avatar;
        }
        return doctor;
    }
}
