package com.evdetec.patient.order.event;

/**
 * 更新订单列表event
 */
public class EventUpdateOrderList {
}
