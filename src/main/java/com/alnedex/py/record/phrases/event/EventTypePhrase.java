/*
 * Subclasses EventType without adding members, reusing its no-argument constructor unchanged.
 */
package com.alnedex.py.record.phrases.event;

import com.alnedex.common.event.EventType;

public class EventTypePhrase extends EventType {
    public EventTypePhrase() {
        super();
    }
}
