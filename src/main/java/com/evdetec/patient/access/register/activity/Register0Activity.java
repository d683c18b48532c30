/*
 * Shows the first registration screen with two actions: starting registration, which records a
 * click report and then opens the step-one profile activity, or jumping to the login screen.
 */
package com.evdetec.patient.access.register.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.application.WApplication;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_register0)
public class Register0Activity extends WBaseActivity {

    @Click({R.id.effectBtn_start_alnedex, R.id.effectLayout_login_forward})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.effectBtn_start_alnedex:
                // The report is saved before the next activity starts, so the click is recorded
                // even if the user leaves step one at once.
                ActionInfo mActionInfo = new ActionInfo(39, "start_click");
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                Register1Activity_.intent(activity).start();
                break;
            case R.id.effectLayout_login_forward:
                LoginActivity_.intent(activity).start();
                break;
        }
    }
}
