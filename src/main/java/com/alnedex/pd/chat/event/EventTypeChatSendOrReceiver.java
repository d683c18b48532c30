package com.alnedex.pd.chat.event;

/**
 * 发出或收到了一条聊天消息
 */
public class EventTypeChatSendOrReceiver {
}
