/*
 * Event carrying one flag, isDeleteCart, fixed at construction; the no-argument constructor leaves
 * it false.
 */
package com.evdetec.patient.mall.event;

/**
 * 获取购物车商品
 */
public class EventCartGoodsNumber {
    private boolean isDeleteCart;

    public boolean isDeleteCart() {
        return isDeleteCart;
    }

    public EventCartGoodsNumber() {
        super();
    }

    public EventCartGoodsNumber(boolean isDeleteCart) {
        super();
        this.isDeleteCart = isDeleteCart;
    }
}
