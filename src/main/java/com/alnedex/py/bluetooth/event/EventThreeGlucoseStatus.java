/*
 * Event holding a bind flag; the no-argument constructor leaves isBind false.
 */
package com.alnedex.py.bluetooth.event;

public class EventThreeGlucoseStatus {
    public boolean isBind;
    public EventThreeGlucoseStatus(){
    }

    public EventThreeGlucoseStatus(boolean isBind) {
        this.isBind = isBind;
    }
}
