package com.alnedex.pd.patient.activity;

import org.androidannotations.annotations.EActivity;

/**
 * The patient's drug plan (用药方案): the drug reminders by kind (oral drugs, insulin injection,
 * insulin), each opening its edit screen, and a button to add one.
 */
@EActivity
public class DrugPlanActivity extends BaseManagementPlanActivity44 {

    {
        mDrugOrSport = MANAGEMENT_DRUG;
    }
}
