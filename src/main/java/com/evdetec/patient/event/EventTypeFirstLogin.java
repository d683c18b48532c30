package com.evdetec.patient.event;

/**
 * 首次注册/登录 成功后的事件
 */
public class EventTypeFirstLogin {
}
