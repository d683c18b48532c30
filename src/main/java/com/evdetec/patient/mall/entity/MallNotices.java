package com.evdetec.patient.mall.entity;

/**
 * A notice shown as a scrolling line in the mall.
 */
public class MallNotices {

    private String content;

    public String getContent() {
        return content;
    }
}
