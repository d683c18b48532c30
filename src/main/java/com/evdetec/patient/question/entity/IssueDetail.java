package com.evdetec.patient.question.entity;

/**
 * One message of a question's conversation. Type 1 is text (HTML) in content; senderType 1 is
 * the patient, any other the doctor.
 */
public class IssueDetail {

    private static final int SENDER_PATIENT = 1;

    private int type;
    private String content;
    private int senderType;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public boolean isPatient() {
        return senderType == SENDER_PATIENT;
    }
}
