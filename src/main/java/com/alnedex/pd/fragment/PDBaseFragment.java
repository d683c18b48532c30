package com.alnedex.pd.fragment;

import android.os.Bundle;

import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.fragment.BaseFragment;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.pd.user.utility.UserUtility_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Base of the data fragments: the signed-in patient (mPatient, mPatientId) and their management
 * goal, with the user and goal helpers.
 */
@EFragment
public abstract class PDBaseFragment extends BaseFragment {

    public PDApplication mApplication;

    @Bean
    public UserUtility mUserUtility;
    @Bean
    public ManageGoalUtility mManageGoalUtility;

    public Patient mPatient;
    public String mPatientId;
    public ManageGoalEntity mManageGoalEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (PDApplication) getActivity().getApplication();
        // the checked-in generated fragments of the first commit don't inject these helpers
        if (mUserUtility == null) {
            mUserUtility = UserUtility_.getInstance_(getActivity());
            mManageGoalUtility = ManageGoalUtility_.getInstance_(getActivity());
            initUserEntity();
        }
    }

    /** The signed-in patient and their goal. */
    @AfterInject
    public void initUserEntity() {
        mPatient = mUserUtility.getUserEntity();
        mPatientId = mPatient == null ? null : String.valueOf(mPatient.getUserId());
        mManageGoalEntity = mManageGoalUtility.getManageGoalEntity();
    }

    @Override
    public void onLoginOrLogout(EventTypeLoginOrLogout event) {
        initUserEntity();
    }
}
