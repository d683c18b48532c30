/*
 * Holds one visiting period as two public time strings.
 */
package com.alnedex.pd.entity;

import java.io.Serializable;

/**
 * 医生的一段出诊时间，HH:mm
 */
public class DoctorSchedule implements Serializable {

    public String startTime;
    public String endTime;
}
