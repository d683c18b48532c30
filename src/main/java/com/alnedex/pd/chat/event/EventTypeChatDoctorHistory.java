package com.alnedex.pd.chat.event;

/**
 * 查看历史聊天时发出，聊天页隐藏评价入口
 */
public class EventTypeChatDoctorHistory {
}
