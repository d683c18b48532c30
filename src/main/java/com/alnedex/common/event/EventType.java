package com.alnedex.common.event;

/**
 * Base of the events posted on EventBus. tag says what the event is about (e.g. the RecordType
 * of a saved record), object carries the thing itself (e.g. the saved Rcd).
 */
public class EventType {

    private int    mTag;
    private Object mObject;

    public EventType() {
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
