package com.alnedex.pd.pay.event;

/**
 * 优惠券数量有变化，各页面重新获取
 */
public class EventCouponAmount {
}
