package com.alnedex.py.bluetooth.entity;

import java.io.Serializable;

/**
 * The three-glucose meter bound to the user, as the server reports it under "domain". A null sn
 * means no meter is bound.
 */
public class ThreeGlucoseMeter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Physical id of the meter. */
    private String sn;
    /** 1 while the meter is in use. */
    private int inUsed;

    public String getSn() {
        return sn;
    }

    public int getInUsed() {
        return inUsed;
    }
}
