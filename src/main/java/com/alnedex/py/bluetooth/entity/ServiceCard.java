package com.alnedex.py.bluetooth.entity;

import com.alnedex.pd.entity.Doctor;

import java.io.Serializable;

/**
 * A service card of the user: its activation code, the doctor and service it buys, its status and
 * how it is shown (config).
 */
public class ServiceCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /** Activation code. */
    private String serviceCardCode;
    /** 0 new, 1 activated but unused, 2 used, 3 void. */
    private int status;
    private String serviceName;
    /** Start of the card's service, epoch milliseconds. */
    private long cardStartTime;
    private Doctor doctorSummary;
    private ServiceCardConfig config;

    public int getId() {
        return id;
    }

    public String getServiceCardCode() {
        return serviceCardCode;
    }

    public int getStatus() {
        return status;
    }

    public String getServiceName() {
        return serviceName;
    }

    public long getCardStartTime() {
        return cardStartTime;
    }

    public Doctor getDoctorSummary() {
        return doctorSummary;
    }

    public ServiceCardConfig getConfig() {
        return config;
    }
}
