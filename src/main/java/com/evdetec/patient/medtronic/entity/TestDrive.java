/*
 * Serializable record linking a goods id to its test-drive goods id, timestamps and detail HTML.
 */
package com.evdetec.patient.medtronic.entity;

import java.io.Serializable;

public class TestDrive implements Serializable {
    public String createTime;
    public int goodId;
    public int testDriveGoodId;
    public String updateTime;
    public String testDriveGoodDetailHtml;
}
