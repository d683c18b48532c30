/*
 * Serializable record of one item's comment. It holds the order id, the goods id, an int
 * goodsSource and the comment text. It is filled either by the four-argument constructor or by
 * setters after the no-argument one.
 */
package com.evdetec.patient.order.entity;

import java.io.Serializable;

public class ItemComment implements Serializable {
    private int orderId;
    private int goodsId;
    /**
     * OrderCommentView.getCommentContent fills this slot with that view's star rating, which
     * starts at 5 and is reset from 0 to 1 there.
     */
    private int goodsSource;
    private String comment;

    public ItemComment() {
    }

    public ItemComment(int orderId, int goodsId, int goodsSource, String comment) {
        this.orderId = orderId;
        this.goodsId = goodsId;
        this.goodsSource = goodsSource;
        this.comment = comment;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getGoodsSource() {
        return goodsSource;
    }

    public void setGoodsSource(int goodsSource) {
        this.goodsSource = goodsSource;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
