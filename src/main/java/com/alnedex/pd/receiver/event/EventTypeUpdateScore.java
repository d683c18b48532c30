package com.alnedex.pd.receiver.event;

/**
 * 积分有变化，各页面重新获取积分
 */
public class EventTypeUpdateScore {
}
