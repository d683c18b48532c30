/*
 * Serializable holder of a credit amount and two service flags, with the same fields as
 * ServiceObj.
 */
package com.evdetec.patient.doctor.entity;

import java.io.Serializable;

public class ServiceInfo implements Serializable{

    public int creditAmount;
    public boolean isTimesExchanged;
    public boolean hasEffectiveDaysService;
}
