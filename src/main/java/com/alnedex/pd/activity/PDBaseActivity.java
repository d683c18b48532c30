package com.alnedex.pd.activity;

import android.os.Bundle;
import android.view.View;

import com.alnedex.common.activity.BaseActivity;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.pd.utility.push.JPushUtility;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Base of the data screens (shared by the patient and the doctor app, isPatientClient tells
 * which): the signed-in patient (mPatient, and mPatientId unless the intent
 * brings one) and their management goal, the user and goal helpers, and isBackHome: a screen
 * opened from outside (a push message, a link) goes to the main page when left by its back
 * button.
 */
@EActivity
public abstract class PDBaseActivity extends BaseActivity {

    public PDApplication mApplication;

    @Bean
    public UserUtility mUserUtility;
    @Bean
    public ManageGoalUtility mManageGoalUtility;
    @Bean
    public JPushUtility mJPushUtility;

    /** This build is the patient app (not the doctor app): the patient shown is the user. */
    public boolean isPatientClient;

    /** Leaving this screen by its back button opens the main page. */
    @Extra
    public boolean isBackHome;
    /** The patient this screen is about: the signed-in one unless set before onCreate. */
    public Patient mPatient;
    public ManageGoalEntity mManageGoalEntity;
    /** Id of mPatient, unless the intent names one. */
    @Extra
    public String mPatientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (PDApplication) getApplication();
        isPatientClient = CommonUtility.isPatientClient(this);
        initUserEntity();
    }

    /**
     * The signed-in patient and their goal (the helpers are injected by now).
     */
    public void initUserEntity() {
        if (mPatient == null) {
            mPatient = mUserUtility.getUserEntity();
        }
        if (mPatientId == null && mPatient != null) {
            mPatientId = String.valueOf(mPatient.getUserId());
        }
        if (mManageGoalEntity == null) {
            mManageGoalEntity = mManageGoalUtility.getManageGoalEntity();
        }
    }

    @Override
    public void onLoginOrLogout(EventTypeLoginOrLogout event) {
        mPatient = mUserUtility.getUserEntity();
        mPatientId = mPatient == null ? null : String.valueOf(mPatient.getUserId());
        mManageGoalEntity = mManageGoalUtility.getManageGoalEntity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_nav_left && isBackHome) {
            mApplication.forwardMainPage(activity);
        }
        super.onClick(v);
    }
}
