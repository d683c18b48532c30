/*
 * Event payload holding one address id, set in the constructor and read through getId.
 */
package com.evdetec.patient.mall.event;

/**
 * 保存地址 通知页面刷新
 */
public class EventAddressIsChange {

    int id;

    public EventAddressIsChange(int id) {
        super();
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
