package com.alnedex.pd.patient.activity;

import com.alnedex.pd.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * My diabetes (我的糖尿病): the patient's diabetes profile (type, when diagnosed, birthday, height,
 * weight, treatment, work intensity, area), each row changed in place (UpdateUserInfoBaseActivity).
 */
@EActivity(R.layout.activity_pd_my_diabetes)
public class MyDiabetesActivity extends UpdateUserInfoBaseActivity {

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle(getString(R.string.pd_patient_my_diabetes));
    }
}
