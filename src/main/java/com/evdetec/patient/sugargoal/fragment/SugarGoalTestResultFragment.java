/*
 * Lists the patient's sugar goal evaluations in a pull-to-refresh list loaded from a fixed path.
 * Rows are drawn by SugarEvaluationAdapter with the current patient's avatar, and a tap opens the
 * doctor result screen or the test result screen, chosen by recordId. initViews loads the patient,
 * runs the base setup, strips paging parameters and starts a pull. An EventRefreshGoalList event
 * repeats that whole sequence. After a load that leaves any rows, scroll loading is turned off,
 * and auto loading is off too.
 */
package com.evdetec.patient.sugargoal.fragment;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.sugargoal.activity.SugarGoalDoctorEvaluationResultActivity_;
import com.evdetec.patient.sugargoal.activity.SugarGoalTableActivity_;
import com.evdetec.patient.sugargoal.activity.SugarGoalTestResultActivity_;
import com.evdetec.patient.sugargoal.adapter.SugarEvaluationAdapter;
import com.evdetec.patient.sugargoal.entity.SugarEvaluationResult;
import com.evdetec.patient.sugargoal.event.EventRefreshGoalList;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.fragment.BasePullRefreshListViewFragment;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

//血糖目标评估和指标测试显示
@EFragment(R.layout.activity_sugar_goal_main)
public class SugarGoalTestResultFragment extends BasePullRefreshListViewFragment<SugarEvaluationResult> {

    @App
    WApplication mApplication;
    @Bean
    public  UserUtility mUserUtility;
    /**
     * initAdapter dereferences this field, so it must not run before initViews has set it.
     */
    public  Patient     mPatient;

    @AfterViews
    void initViews() {
        initActionBar();
        mPatient = mUserUtility.getUserEntity();
        super.initData();
        // Drops any start and limit entries left in mParams by the base setup, so requests carry
        // neither.
        mParams.remove("start");
        mParams.remove("limit");
        // Starts the first load straight away instead of waiting for the user to pull.
        mPullRefreshListView.doPullRefreshing(true);
    }

    public void onEvent(EventRefreshGoalList event) {
        // Reruns all of initViews, so the patient is read again, the action bar is set up again,
        // and a new pull starts.
        initViews();
    }

    @Override
    public String initUrl() {
        return "/weitang/bloodsugar/patients/manager/schemes";
    }

    @Override
    public HashMap<String, Object> initParams() {

        // Requests begin from the shared JSON GET parameter map; the paging keys are taken out
        // again in initViews.
        return CommonUtility.Utility.getJSONGetMap();
    }

    @Override
    public TAdapter<SugarEvaluationResult> initAdapter() {
        return new SugarEvaluationAdapter(activity, mPatient.avatar);
    }

    @Override
    public void onListViewItemClick(SugarEvaluationResult sugarEvaluationResult) {
        // Zero recordId opens the test result screen; any other value opens the doctor result
        // screen.
        if(sugarEvaluationResult.recordId != 0) {
            //表明医生评估
            SugarGoalDoctorEvaluationResultActivity_.intent(activity).mSugarEvaluationResult(sugarEvaluationResult).start();
        } else {
            SugarGoalTestResultActivity_.intent(activity).mSugarEvaluationResult(sugarEvaluationResult).start();
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // With rows present, scrolling no longer loads more; an empty result leaves scroll loading
        // as it was.
        if (mAdapter.getCount() > 0) {
            mPullRefreshListView.setScrollLoadEnabled(false);
        }
    }

    @Override
    public boolean isAutoLoading() {
        return false;
    }

    @Click(R.id.effect_add_new_sugar_goal)
    @Override
    public void onClick(View v) {
        // Unlike SugarGoalInfoFragment, no login filter runs here before the click is reported and
        // the table screen opens.
        switch (v.getId()) {
            case R.id.effect_add_new_sugar_goal: {
                //血糖目标
                ActionInfo mActionInfo = new ActionInfo(36, "target_auto_start");
                WApplication.mReport.saveOnClick(activity, mActionInfo);
                // 给点料
                SugarGoalTableActivity_.intent(activity).mTitle("给点料").mUrl(mApplication.getSugarGoalTablePath()).start();
                break;
            }
        }
    }
}
