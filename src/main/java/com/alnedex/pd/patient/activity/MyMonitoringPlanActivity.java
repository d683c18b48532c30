/*
 * Fills the inherited monitoring plan screen with the patient's current plan: initPlanViews runs
 * the base setup, retitles the screen and its button, and, when the profile's plan id is above 0,
 * fetches that plan and passes the reply's "domain" object to showMonitor. The button opens the
 * system plan list for the same patient.
 */
package com.alnedex.pd.patient.activity;

import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.api.IMyMonitoringPlan;
import com.alnedex.pd.db.entity.Monitor;

import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

/**
 * The patient's own monitoring plan (the profile's monitorPlanId), fetched from the server, and
 * a button to choose another one among the system plans.
 */
@EActivity(R.layout.activity_pd_monitoring_plan)
public class MyMonitoringPlanActivity extends MonitoringPlanActivity {

    @Override
    public void initPlanViews() {
        super.initPlanViews();
        mActionBar.setNavTitle(getString(R.string.pd_patient_my_monitoring_plan));
        mBtnPlan.setText(R.string.pd_patient_change_plan);
        // An id of 0 or less means no plan is set, so no request is made and the base view stays
        // as it is.
        if (mPatient.getMonitorPlanId() > 0) {
            mApiProcess.execute(activity, ServiceManager.createService(activity, IMyMonitoringPlan.class)
                    .getMonitorPlan(mPatient.getUserId(), mPatient.getMonitorPlanId()), new OnApiCallBackListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // optJSONObject gives null when the reply has no "domain" object.
                    showMonitor(CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("domain"), Monitor.class));
                }
            });
        }
    }

    @Override
    public void onPlanButtonClick() {
        SystemMonitorPlanListActivity_.intent(activity).mPatient(mPatient).start();
    }
}
