package com.alnedex.pd.event;

/**
 * 小帮 (客服) 的消息有变化：lastMsg 是最后一条消息 (可为 null)，unreadCount 是未读数
 */
public class EventTypeKeFu {

    public String lastMsg;
    public int    unreadCount;

    public EventTypeKeFu(String lastMsg, int unreadCount) {
        this.lastMsg = lastMsg;
        this.unreadCount = unreadCount;
    }
}
