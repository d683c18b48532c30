package com.alnedex.common.event;

/**
 * Posted by RequestInterceptor when the server answers that the login has expired (HTTP 401 or
 * envelope code "401"); the stored session is already cleared then.
 */
public class EventTypeAccountExpired extends EventType {

    public EventTypeAccountExpired() {
    }
}
