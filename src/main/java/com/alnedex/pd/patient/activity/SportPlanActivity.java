package com.alnedex.pd.patient.activity;

import org.androidannotations.annotations.EActivity;

/**
 * The patient's sport plan (运动方案): the exercise reminders, each opening its edit screen, and a
 * button to add one.
 */
@EActivity
public class SportPlanActivity extends BaseManagementPlanActivity44 {

    {
        mDrugOrSport = MANAGEMENT_SPORT;
    }
}
