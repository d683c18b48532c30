/*
 * Event that carries the chosen item as an untyped Object, so a receiver must check its class
 * before casting.
 */
package com.alnedex.pd.drug.event;

import com.alnedex.common.event.EventType;

/**
 * 选中了一个药品：object 是选中的药品 (Medicine / Drug)
 */
public class EventTypeDrug extends EventType {

    private Object mObject;

    public EventTypeDrug() {
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        this.mObject = object;
    }
}
