package com.evdetec.patient.question.entity;

import java.io.Serializable;

/**
 * A question a patient asked a doctor, with the doctor who answers it.
 */
public class Issue implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    /** The question's summary, in HTML. */
    private String info;
    private String patientIcon;
    private Long doctorId;
    private String doctorName;
    private String doctorIcon;
    private String doctorRoleName;
    private String hospitalName;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getPatientIcon() {
        return patientIcon;
    }

    public Long getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorIcon() {
        return doctorIcon;
    }

    public String getDoctorRoleName() {
        return doctorRoleName;
    }

    public String getHospitalName() {
        return hospitalName;
    }
}
