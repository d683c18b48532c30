/*
 * Field-less event; receivers react to its type alone.
 */
package com.alnedex.py.bluetooth.event;

public class EventConfidantNewData {
    public EventConfidantNewData(){}
}
