/*
 * A drug plan as the screens use it: a drug name and unit for one user, plus an id that stays null
 * until the server has the plan.
 */
package com.alnedex.pd.patient.entity;

import java.io.Serializable;

/**
 * 一条用药方案 (患者自己的，或医生给的系统方案)：药名与单位
 */
public class DrugPlan implements Serializable {

    /**
     * Boxed so it can be null; DrugManagementPlanView treats a null id as a plan not yet sent.
     */
    private Long   id;
    private long   userId;
    private String drugName;
    private String drugUnit;

    public Long getId() {
        return id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugUnit() {
        return drugUnit;
    }

    public void setDrugUnit(String drugUnit) {
        this.drugUnit = drugUnit;
    }
}
