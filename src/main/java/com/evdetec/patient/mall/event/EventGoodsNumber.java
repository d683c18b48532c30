/*
 * Event carrying a single goods count, set in the constructor and read through getmGoodsNumber.
 */
package com.evdetec.patient.mall.event;

/**
 * 通知我 商品
 */
public class EventGoodsNumber {
    private int mGoodsNumber;

    public int getmGoodsNumber() {
        return mGoodsNumber;
    }

    public EventGoodsNumber(int goodsNumber) {
        super();
        mGoodsNumber = goodsNumber;
    }
}
