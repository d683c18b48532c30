package com.evdetec.patient.mall.entity;

/**
 * A hot search word of the mall search page; a non-empty jumpProtocol is a link opened instead of
 * searching the word.
 */
public class MallHotSearch {

    private String hotName;
    private String jumpProtocol;

    public String getHotName() {
        return hotName;
    }

    public String getJumpProtocol() {
        return jumpProtocol;
    }
}
