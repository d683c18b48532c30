/*
 * Marker event with no fields; receiving it makes the reminder list reload its plans.
 */
package com.evdetec.patient.record.drug.remind.event;

import com.alnedex.common.event.EventType;

public class EventTypeDrugRemind extends EventType {
}
