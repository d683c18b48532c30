/*
 * Carries the coupon tapped in MyCouponActivity's picker over EventBus; the coupon is fixed at
 * construction.
 */
package com.alnedex.pd.pay.event;

import com.alnedex.pd.pay.entity.Coupon;

/**
 * 在优惠券列表里选中了一张优惠券
 */
public class EventCoupon {

    private Coupon mCoupon;

    public EventCoupon(Coupon coupon) {
        this.mCoupon = coupon;
    }

    public Coupon getCoupon() {
        return mCoupon;
    }
}
