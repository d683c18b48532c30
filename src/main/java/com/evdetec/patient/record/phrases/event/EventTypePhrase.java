/*
 * An EventType subclass that adds no members of its own.
 */
package com.evdetec.patient.record.phrases.event;

import com.alnedex.common.event.EventType;

public class EventTypePhrase extends EventType {
}
