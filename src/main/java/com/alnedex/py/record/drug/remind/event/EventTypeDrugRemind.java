/*
 * Marker event type for drug reminders that adds nothing to its base type.
 */
package com.alnedex.py.record.drug.remind.event;

import com.alnedex.common.event.EventType;

public class EventTypeDrugRemind extends EventType {
}
