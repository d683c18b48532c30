/*
 * Marker event with no data; receivers act on its type alone.
 */
package com.evdetec.patient.mall.event;

/**
 * 全部分类 去结算
 */
public class EventMallAllClassifyClose {

    public EventMallAllClassifyClose() {
        super();
    }

}
