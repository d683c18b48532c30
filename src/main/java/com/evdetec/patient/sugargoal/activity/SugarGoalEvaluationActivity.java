/*
 * Hosts two tabs, the goal info page and the test result page, as fragments in the fl_container
 * view and switches between them with radio buttons. Each fragment is added at most once under its
 * type number as a tag. Later switches hide every tracked fragment and show the chosen one. After
 * recreation, restoreFragment finds already-attached fragments by tag so they are reused rather
 * than added again.
 */
package com.evdetec.patient.sugargoal.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.sugargoal.fragment.SugarGoalInfoFragment_;
import com.evdetec.patient.sugargoal.fragment.SugarGoalTestResultFragment_;
import com.alnedex.common.utility.CommonUtility;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_sugargoal_evaluation)
public class SugarGoalEvaluationActivity extends WBaseActivity {
    /**
     * These values double as fragment tags ("0" and "1") through String.valueOf.
     */
    public static final int         SUGAR_INFO          = 0;
    public static final int         SUGAR_RESULT        = 1;

    private FragmentManager         mFragmentManager    = null;
    private Fragment                mFragmentSugarInfo = null;
    private Fragment                mFragmentSugarTestResult= null;
    /**
     * Every fragment this activity knows of; hideFragments hides each one before the chosen tab is
     * shown.
     */
    private ArrayList<Fragment>     mFragments          = new ArrayList<Fragment>();

    @AfterViews
    void initViews () {
        initActionBar();
        mActionBar.setNavTitle("血糖目标评估");
        initFragment(SUGAR_INFO);
    }

    @Click({R.id.radio_service_info, R.id.radio_evaluation_result})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.radio_service_info:
                initFragment(SUGAR_INFO);
                break;
            case R.id.radio_evaluation_result:
                initFragment(SUGAR_RESULT);
                break;
            default:
                break;
        }
    }

    private void initFragment(int type) {
        // Looks up tags first so that fragments the FragmentManager restored after recreation are
        // reused and tracked, not duplicated.
        mFragmentManager = getSupportFragmentManager();
        if (mFragmentSugarInfo == null) mFragmentSugarInfo = restoreFragment(SUGAR_INFO);
        if (mFragmentSugarTestResult == null) mFragmentSugarTestResult = restoreFragment(SUGAR_RESULT);
        FragmentTransaction transaction = mFragmentManager
                .beginTransaction();
        // Hiding everything first leaves exactly the chosen fragment visible once this transaction
        // commits.
        hideFragments(transaction);
        switch (type) {
            case SUGAR_INFO:
                // Builds and adds the fragment on first use only; afterwards it is just shown
                // again, so its state survives tab switches.
                if(mFragmentSugarInfo == null) {
                    mFragmentSugarInfo= SugarGoalInfoFragment_.builder().build();

                    transaction.add(R.id.fl_container, mFragmentSugarInfo, String.valueOf(SUGAR_INFO));
                    mFragments.add(mFragmentSugarInfo);
                } else {
                    transaction.show(mFragmentSugarInfo);
                }
                break;
            case SUGAR_RESULT:
                if(mFragmentSugarTestResult == null) {
                    mFragmentSugarTestResult = SugarGoalTestResultFragment_.builder().build();
                    transaction.add(R.id.fl_container, mFragmentSugarTestResult, String.valueOf(SUGAR_RESULT));
                    mFragments.add(mFragmentSugarTestResult);
                } else {
                    transaction.show(mFragmentSugarTestResult);
                }
                break;
            default:
                break;
        }
        // Commits even after the activity's state is saved, at the risk of losing this transaction
        // if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the fragment attached under this type's tag, or null if none; a found fragment is
     * tracked once even if looked up repeatedly.
     */
    private Fragment restoreFragment(int type) {
        Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(type));
        if (fragment != null && !mFragments.contains(fragment)) {
            mFragments.add(fragment);
        }
        return fragment;
    }

    /**
     * 隐藏所有Fragment
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        if(!CommonUtility.Utility.isNull(mFragments)) {
            for(Fragment fragment : mFragments) {
                if(!CommonUtility.Utility.isNull(fragment)) {
                    transaction.hide(fragment);
                }
            }
        }
    }

}
