/*
 * Event carrying one intake-time entry plus an isDel flag; unlike the other event types here, it
 * does not extend EventType.
 */
package com.evdetec.patient.record.drug.remind.event;

import com.evdetec.patient.record.drug.remind.content.DrugUseMomentAlarmContent;

public class EventTypeDrugUseMoment {
    public DrugUseMomentAlarmContent content;
    public boolean isDel;
}
