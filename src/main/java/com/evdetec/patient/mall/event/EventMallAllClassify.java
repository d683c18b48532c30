/*
 * Event carrying the id of a clicked classification grid item, read through getId.
 */
package com.evdetec.patient.mall.event;

/**
 * 全部分类 GridView Item 点击
 */
public class EventMallAllClassify {

    int id;

    public EventMallAllClassify(int id) {
        super();
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
