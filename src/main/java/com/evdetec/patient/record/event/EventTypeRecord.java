/*
 * Marker event type with no members of its own, told apart only by its class.
 */
package com.evdetec.patient.record.event;

import com.alnedex.common.event.EventType;

public class EventTypeRecord extends EventType {
}
