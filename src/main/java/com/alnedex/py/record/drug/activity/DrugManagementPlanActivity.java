/*
 * Screen built on the base management-plan activity; each time it returns to the foreground, it
 * saves a fixed report action through the application-wide reporter.
 */
package com.alnedex.py.record.drug.activity;

import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.patient.activity.BaseManagementPlanActivity;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.EActivity;

@EActivity
public class DrugManagementPlanActivity extends BaseManagementPlanActivity {
    @Override
    protected void onResume() {
        super.onResume();
        PDApplication.mReport.saveOnClick(activity,new ActionInfo("10096", "1000",88));
    }
}
