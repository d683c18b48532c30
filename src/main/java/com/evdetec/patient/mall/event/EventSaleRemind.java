/*
 * Data-free event; subscribers react just to its arrival.
 */
package com.evdetec.patient.mall.event;

/**
 * 预售通知
 */
public class EventSaleRemind {

    public EventSaleRemind() {
        super();
    }

}
