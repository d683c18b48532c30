package com.alnedex.pd.chat.event;

/**
 * 患者接受了医生的服务，聊天页显示输入框
 */
public class EventTypePatientAcceptService {
}
