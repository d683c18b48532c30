/*
 * One time of day and the dose taken then, both kept as strings. The getters and setters only read
 * and write the two public fields, and a new instance's dose is "1.0" until set.
 */
package com.alnedex.pd.remind.content.drug;

import java.io.Serializable;

/**
 * 一个服药时间与该次剂量 (Serializable：放在用药提醒的 Intent 里传递)
 */
public class DrugUseMomentAlarmContent implements Serializable {

    /** 服用时间 HH:mm */
    public String moment;
    /** 药品剂量 */
    public String drug_dose = "1.0";

    public String getMoment() {
        return moment;
    }

    public void setMoment(String moment) {
        this.moment = moment;
    }

    public String getDrugDose() {
        return drug_dose;
    }

    public void setDrugDose(String drugDose) {
        this.drug_dose = drugDose;
    }
}
