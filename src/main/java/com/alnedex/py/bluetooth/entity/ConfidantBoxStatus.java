package com.alnedex.py.bluetooth.entity;

import java.io.Serializable;

/**
 * Binding state of the user's confidant box, as the server reports it under "domain": the box's
 * serial number and the type of the glucose meter bound to it. Both are null while no box is
 * bound.
 */
public class ConfidantBoxStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Serial number of the bound box. */
    private String sn;
    /** Type of the glucose meter the box reads, matching GlucoseMeter.getGlucoseMeterType(). */
    private String glucoseMeterType;

    public String getSn() {
        return sn;
    }

    public String getGlucoseMeterType() {
        return glucoseMeterType;
    }
}
