package com.alnedex.common.event;

/**
 * Base of the events posted on EventBus.
 */
public class EventType {

    public EventType() {
    }
}
