/*
 * Holds one doctor thread as plain data: participants, counts, services and latest message;
 * getDoctor takes the first participant.
 */
package com.alnedex.pd.chat.entity;

import com.alnedex.pd.entity.Doctor;

import java.io.Serializable;

/**
 * 与医生的一个会话：参与的用户 (第一个是医生)、最新消息、该会话的服务与未读数
 */
public class ChatDoctor implements Serializable {

    public String           threadId;
    public boolean          isHidden;
    public String           withId;
    public Doctor[]         users;
    public int              unread;
    public int              total;
    public ChatMsgService[] services;
    public ChatMessage      latestMessage;

    /**
     * 会话的医生 (users 的第一个)，没有时为 null
     */
    public Doctor getDoctor() {
        // A missing or empty users array gives null.
        return users != null && users.length > 0 ? users[0] : null;
    }
}
