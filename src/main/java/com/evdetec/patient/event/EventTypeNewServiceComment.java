package com.evdetec.patient.event;

/**
 * 对OrderDoctorChatListItemLayout点击，弹出评价界面
 */
public class EventTypeNewServiceComment {
}
