package com.alnedex.pd.chat.event;

/**
 * 给小帮发出了一条消息，消息中心刷新最后一条
 */
public class EventTypeSendMsgXiaoBang {
}
