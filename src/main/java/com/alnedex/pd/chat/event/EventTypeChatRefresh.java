package com.alnedex.pd.chat.event;

/**
 * 聊天列表需要重新加载
 */
public class EventTypeChatRefresh {
}
