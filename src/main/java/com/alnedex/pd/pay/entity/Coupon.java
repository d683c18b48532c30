/*
 * A coupon as MyCouponActivity builds it from the itemList JSON array; the public fields and the
 * getters give the same values.
 */
package com.alnedex.pd.pay.entity;

import java.io.Serializable;

/**
 * 一张优惠券：面值 (元)
 */
public class Coupon implements Serializable {

    public int   id;
    public float value;
    public String name;
    /** 有效期截止 (毫秒) */
    public long  endTime;

    public int getId() {
        return id;
    }

    public float getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public long getEndTime() {
        return endTime;
    }
}
