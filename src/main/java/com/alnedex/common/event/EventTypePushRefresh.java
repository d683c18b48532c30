package com.alnedex.common.event;

/**
 * Asks one screen to refresh after a push or a change: classType is the simple class name of the
 * receiver (e.g. "ChatFragment_"), which compares it with its own; object and tag carry what
 * changed (EventType's object and tag).
 */
public class EventTypePushRefresh extends EventType {

    public String classType;

    public EventTypePushRefresh(Class<?> cls) {
        this.classType = cls.getSimpleName();
    }

    public EventTypePushRefresh(String classType) {
        this.classType = classType;
    }
}
