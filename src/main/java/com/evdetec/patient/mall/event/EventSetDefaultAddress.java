/*
 * Empty event class; receiving it is the whole signal.
 */
package com.evdetec.patient.mall.event;

/**
 * 从地址管理 列表设置默认地址
 */
public class EventSetDefaultAddress {

    public EventSetDefaultAddress() {
        super();
    }

}
