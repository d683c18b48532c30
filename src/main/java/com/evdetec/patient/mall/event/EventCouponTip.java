package com.evdetec.patient.mall.event;

/**
 * 优惠券tip 刷新页面
 */
public class EventCouponTip {
}
