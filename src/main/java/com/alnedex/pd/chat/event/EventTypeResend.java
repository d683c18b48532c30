/*
 * Event carrying the failed message itself; the receiver sends that same object again.
 */
package com.alnedex.pd.chat.event;

import com.alnedex.pd.chat.entity.CommonChatMessage;

/**
 * 重发一条发送失败的消息
 */
public class EventTypeResend {

    public CommonChatMessage chatMessage;

    public EventTypeResend(CommonChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
}
