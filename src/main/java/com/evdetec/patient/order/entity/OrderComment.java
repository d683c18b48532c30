package com.evdetec.patient.order.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments written for an order, one per goods of the order.
 */
public class OrderComment {

    private int orderId;
    private List<ItemComment> comments = new ArrayList<>();

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public List<ItemComment> getComments() {
        return comments;
    }
}
