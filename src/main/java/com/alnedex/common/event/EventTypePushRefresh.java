package com.alnedex.common.event;

/**
 * Asks one screen to refresh after a push or a change: classType is the simple class name of the
 * receiver (e.g. "ChatFragment_"), which compares it with its own; object and tag carry what
 * changed.
 */
public class EventTypePushRefresh extends EventType {

    public String classType;
    private Object mObject;
    private Object mTag;

    public EventTypePushRefresh(Class<?> cls) {
        this.classType = cls.getSimpleName();
    }

    public EventTypePushRefresh(String classType) {
        this.classType = classType;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
