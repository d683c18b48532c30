/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package com.evdetec.patient.integral.event;

/**
 *
 * 通知积分页面改变签到状态
 */
public class EventTypeSignStatus {
    public EventTypeSignStatus(){

    }
}
