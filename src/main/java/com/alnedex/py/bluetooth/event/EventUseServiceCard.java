/*
 * Request to use a service card, built by the adapter's click handler from the card's code, doctor
 * summary and service name. All three are set once in the constructor and only read afterwards.
 */
package com.alnedex.py.bluetooth.event;

import com.alnedex.pd.entity.Doctor;

public class EventUseServiceCard {
    private String mCode;
    private Doctor mDoctor;
    private String mServiceName;


    public String getServiceName() {
        return mServiceName;
    }
    public Doctor getDoctor() {
        return mDoctor;
    }
    public String getCode() {
        return mCode;
    }
    public EventUseServiceCard(String code, Doctor doctor, String serviceName) {
        this.mDoctor = doctor;
        this.mCode = code;
        this.mServiceName=serviceName;
    }
}
