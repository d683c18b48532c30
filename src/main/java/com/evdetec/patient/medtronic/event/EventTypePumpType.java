/*
 * Event carrying the newly chosen pump type; the user-types dialog posts it after the server saves
 * the choice.
 */
package com.evdetec.patient.medtronic.event;

import com.evdetec.patient.medtronic.entity.PumpType;

public class EventTypePumpType {
    public PumpType pumpType;

    public EventTypePumpType(PumpType pumpType) {
        this.pumpType = pumpType;
    }
}
