/*
 * Swaps two fragments in one container: a monitoring-plan intro and the monitoring results. Each
 * fragment is built on its first selection, added to the container and remembered in mFragments.
 * Every later switch hides all remembered fragments and then shows the chosen one, all in one
 * transaction. While the results fragment is visible, both the nav-left button and the hardware
 * back key go to its onBack; otherwise they finish the activity. Clicks are reported through one
 * shared ActionInfo, and setMonitorId stores a plan id on the patient and posts an update event.
 */
package com.evdetec.patient.sugarmonitoring.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.sugargoal.activity.SugarGoalTableActivity_;
import com.evdetec.patient.sugarmonitoring.fragment.MonitoringInfoFragment_;
import com.evdetec.patient.sugarmonitoring.fragment.MonitoringResultFragment;
import com.evdetec.patient.sugarmonitoring.fragment.MonitoringResultFragment_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_sugarmonitoring_main)
public class SugarMonitoringActivity extends WBaseActivity {

    /**
     * Type codes for initFragment; any other value commits with every fragment hidden and nothing
     * shown.
     */
    public static final int SUGAR_MONITORING_INFO = 0;//方案简介
    public static final int SUGAR_MONITORING_RESULT = 1;//监测记录

    private FragmentManager mFragmentManager;
    private Fragment mFragmentMonitoringInfo;
    private Fragment mFragmentMonitoringTestResult;
    /**
     * Every fragment ever added, in order of creation; hideFragments walks this list so only the
     * chosen fragment stays visible.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * One instance is reused for every report, so each path sets action_code and param1 again
     * before saving.
     */
    ActionInfo mActionInfo = new ActionInfo();

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("血糖监测方案");
        // The activity opens on the intro fragment.
        initFragment(SUGAR_MONITORING_INFO);
    }

    @Click({R.id.radio_monitoring_info, R.id.radio_monitoring_result, R.id.ll_nav_left, R.id.effect_add_new_sugar_monitoring})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_monitoring_info://方案简介
                initFragment(SUGAR_MONITORING_INFO);
                break;
            case R.id.radio_monitoring_result://监测记录
                initFragment(SUGAR_MONITORING_RESULT);
                break;
            case R.id.effect_add_new_sugar_monitoring:
                //血糖监测
                mActionInfo.action_code = 45;
                mActionInfo.param1 = "monitoring_start";
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                // 给点料
                SugarGoalTableActivity_.intent(activity).mTitle("给点料").mUrl(mApplication.getSugarMonitoringTablePath()).start();
                break;
            case R.id.ll_nav_left:
                // If the results fragment was never created, there is nothing to step back
                // through, so the activity closes.
                if ((CommonUtility.Utility.isNull(mFragmentMonitoringTestResult))) {
                    finish();
                } else if (mFragmentMonitoringTestResult.isVisible()) {
                    ((MonitoringResultFragment) mFragmentMonitoringTestResult).onBack();
                } else {
                    finish();
                }
                break;
        }
    }

    private void initFragment(int type) {
        mFragmentManager = getSupportFragmentManager();
        // One transaction covers both the hides and the add or show, so the switch is applied in a
        // single commit.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (type) {
            case SUGAR_MONITORING_INFO://方案简介
                // The fragment is built and added only the first time; later selections just show
                // the instance already added.
                if (CommonUtility.Utility.isNull(mFragmentMonitoringInfo)) {
                    mFragmentMonitoringInfo = MonitoringInfoFragment_.builder().build();
                    transaction.add(R.id.monitoring_container, mFragmentMonitoringInfo);
                    mFragments.add(mFragmentMonitoringInfo);
                } else {
                    transaction.show(mFragmentMonitoringInfo);
                }
                break;
            case SUGAR_MONITORING_RESULT:
                //血糖监测
                mActionInfo.action_code = 45;
                mActionInfo.param1 = "monitoring_results";
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                //监测记录
                if (CommonUtility.Utility.isNull(mFragmentMonitoringTestResult)) {
                    mFragmentMonitoringTestResult = MonitoringResultFragment_.builder().build();
                    transaction.add(R.id.monitoring_container, mFragmentMonitoringTestResult);
                    mFragments.add(mFragmentMonitoringTestResult);
                } else {
                    transaction.show(mFragmentMonitoringTestResult);
                }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state was
        // saved, though such a change can be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isQuit;
        // The key is handled by the results fragment and false is returned without calling super,
        // so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && !CommonUtility.Utility.isNull(mFragmentMonitoringTestResult)
                && mFragmentMonitoringTestResult.isVisible()) {
            ((MonitoringResultFragment) mFragmentMonitoringTestResult).onBack();
            isQuit = false;
        } else {
            isQuit = super.onKeyDown(keyCode, event);
        }
        return isQuit;
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Null-safe walk; a null entry is skipped rather than passed to hide.
        if (!CommonUtility.Utility.isNull(mFragments)) {
            for (Fragment fragment : mFragments) {
                if (!CommonUtility.Utility.isNull(fragment)) {
                    transaction.hide(fragment);
                }
            }
        }
    }

    /**
     * 血糖监测方案id
     *
     * @param monitorId
     */
    @UiThread
    public void setMonitorId(int monitorId) {
        // A zero id is ignored; any other id is written to mPatient and posted so listeners
        // receive the updated patient.
        if (monitorId != 0) {
            mPatient.monitorPlanId = monitorId;
            EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mPatient));
        }
    }
}
