/*
 * Posted by the service card adapter when a usable card's button is tapped, just before
 * EventUseServiceCard.
 */
package com.alnedex.py.bluetooth.event;

public class EventServiceCardAmount {

    public EventServiceCardAmount() {
    }
}
