package com.evdetec.patient.question.entity;

/**
 * A hot keyword of the questions.
 */
public class IssueKeyword {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
