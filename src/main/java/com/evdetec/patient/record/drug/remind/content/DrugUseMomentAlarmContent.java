/*
 * One intake time with its dose; Serializable so it can pass between screens.
 */
package com.evdetec.patient.record.drug.remind.content;

import java.io.Serializable;

public class DrugUseMomentAlarmContent implements Serializable{
    //用药时间
    public String moment;
    public String drug_dose = "1.0";
}
