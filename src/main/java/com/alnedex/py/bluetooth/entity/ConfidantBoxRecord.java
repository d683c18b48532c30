package com.alnedex.py.bluetooth.entity;

/**
 * One blood sugar reading a device (confidant box or three-glucose meter) uploaded to the server.
 * The reading itself is the record content, a BloodSugarContent in JSON text.
 */
public class ConfidantBoxRecord {

    /** The record's uuid; may be empty, the importer then makes one. */
    private String uuid;
    /** Time of the reading, epoch milliseconds. */
    private long actionTime;
    /** BloodSugarContent as JSON text. */
    private String content;

    public String getUuid() {
        return uuid;
    }

    public long getActionTime() {
        return actionTime;
    }

    public String getContent() {
        return content;
    }
}
