/*
 * Drug management plan screen that adds nothing to BaseManagementPlanActivity.
 */
package com.evdetec.patient.record.drug.activity;

import com.alnedex.pd.patient.activity.BaseManagementPlanActivity;

import org.androidannotations.annotations.EActivity;

@EActivity
public class DrugManagementPlanActivity extends BaseManagementPlanActivity {

}
