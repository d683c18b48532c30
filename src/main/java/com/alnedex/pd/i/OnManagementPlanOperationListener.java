package com.alnedex.pd.i;

import android.view.View;

import com.alnedex.pd.patient.view.DrugManagementPlanView;

/**
 * What a drug plan row (DrugManagementPlanView, SystemDrugPlanView) asks of the management plan
 * screen showing it. type is the kind of plan: 0 a system plan (given by the doctor), 1 one of
 * the patient's own plans.
 */
public interface OnManagementPlanOperationListener {

    /** The user confirmed deleting the plan of this row. */
    void onDelete(View view, int type);

    /** This row is the one the next drug picked goes into. */
    void setCurrentOperatePlanView(DrugManagementPlanView view, int type);
}
