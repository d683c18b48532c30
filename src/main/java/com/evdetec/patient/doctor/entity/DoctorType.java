/*
 * Serializable pair of a display title and a doctorType code, which matches one of the three
 * constants.
 */
package com.evdetec.patient.doctor.entity;

import java.io.Serializable;

public class DoctorType implements Serializable{

    public static final int TYPE_DOCTOR = 1;//医生
    public static final int TYPE_DIETICIAN = 2;//营养师
    public static final int TYPE_ALNEDEX_TEAM = 3;//团队

    public String title;
    public int doctorType;
}
