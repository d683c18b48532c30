/*
 * Event carrying either an updated patient profile or an updated control goal.
 */
package com.alnedex.pd.patient.event;

import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.user.entity.Patient;

/**
 * 用户资料或控糖目标已更新：mPatient / mManageGoalEntity 中有一个带着新值，另一个为 null
 */
public class EventTypeUpdatePatientInfo {

    /**
     * Exactly one of these two is non-null, depending on which constructor was used.
     */
    public Patient          mPatient;
    public ManageGoalEntity mManageGoalEntity;

    public EventTypeUpdatePatientInfo(Patient patient) {
        this.mPatient = patient;
    }

    public EventTypeUpdatePatientInfo(ManageGoalEntity manageGoalEntity) {
        this.mManageGoalEntity = manageGoalEntity;
    }
}
