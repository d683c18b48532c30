/*
 * Event that carries one ConfidantBoxStatus, set at construction and read back through its getter.
 */
package com.alnedex.py.bluetooth.event;

import com.alnedex.py.bluetooth.entity.ConfidantBoxStatus;

public class EventBindBoxData {
    ConfidantBoxStatus mConfidantBoxStatus;

    public EventBindBoxData(ConfidantBoxStatus mConfidantBoxStatus) {
        this.mConfidantBoxStatus = mConfidantBoxStatus;
    }

    public ConfidantBoxStatus getConfidantBoxStatus() {
        return mConfidantBoxStatus;
    }
}
