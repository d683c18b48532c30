/*
 * Screen titled as the sugar-control profile. On top of the user-info editing it inherits, it sets
 * the action bar title once the views exist and logs a page-view report on every resume.
 */
package com.evdetec.patient.personal.activity;

import com.evdetec.patient.R;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_personal_control_blood_files)
public class ControlBloodFilesActivity extends UpdateUserInfoBaseActivity {

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("控糖档案");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1000", 88));

    }
}
