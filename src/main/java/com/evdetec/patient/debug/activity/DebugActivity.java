/*
 * Debug screen for two base request addresses and the step counter. The two fields open with the
 * current old and new addresses from mNetManager, and the right nav button checks both and writes
 * them back before closing. Three buttons force today's step count to a fixed value in both
 * StepService.mSteps and preferences, and reset the matching step flags.
 */
package com.evdetec.patient.debug.activity;

import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.constant.WConstants;
import com.alnedex.py.pedometer.service.StepService;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.PedometerDao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_debug) public class DebugActivity extends WBaseActivity {

    @ViewById(R.id.edit_debug_old_url) EditText mEditDebugOldUrl;
    @ViewById(R.id.edit_debug_new_url) EditText mEditDebugNewUrl;
    PedometerDao                                pedometerDao;

    @AfterViews void initData() {
        initActionBar();
        mActionBar.setNavTitle("调试模式");
        mActionBar.setTextNavRight("保存");

        pedometerDao = mApplication.getDaoSession().getPedometerDao();

        mEditDebugOldUrl.setText(mNetManager.getBaseRequestPath());
        mEditDebugNewUrl.setText(mNetManager.getBaseRequestNewPath());
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The old address is checked before the new one. An empty field shows a tip and breaks
            // out, so nothing is saved and the screen stays open until both are filled.
            case R.id.ll_nav_right:
                String oldUrl = CommonUtility.UIUtility.getText(mEditDebugOldUrl);
                if (CommonUtility.Utility.isNull(oldUrl)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入老接口调试地址");
                    break;
                }
                String newUrl = CommonUtility.UIUtility.getText(mEditDebugNewUrl);
                if (CommonUtility.Utility.isNull(newUrl)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入新接口调试地址");
                    break;
                }

                // Both setters run only after both fields passed their checks, so the two
                // addresses are never updated halfway.
                mNetManager.setBaseRequestNewPath(newUrl);
                mNetManager.setBaseRequestPath(oldUrl);
                CommonUtility.UIUtility.toast(activity, "设置成功");
                finish();
                break;
        }
    }

    /**
     * Each button writes the same count to the static StepService.mSteps and to today's preference
     * key, so the two agree. Button 0 clears both PEDOMETER_10k and PEDOMETER_5k, 9990 clears only
     * PEDOMETER_10k, and 4990 clears only PEDOMETER_5k.
     */
    @Click({R.id.btn_0, R.id.btn_4990, R.id.btn_9990}) public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_0:
                StepService.mSteps = 0;
                CommonUtility.SharedPreferencesUtility.put(activity, WConstants.getTodayPrefPedometerStepKey(), 0);
                CommonUtility.SharedPreferencesUtility.put(this, "PEDOMETER_10k", false);
                CommonUtility.SharedPreferencesUtility.put(this, "PEDOMETER_5k", false);
                break;
            case R.id.btn_9990:
                StepService.mSteps = 9990;
                CommonUtility.SharedPreferencesUtility.put(activity, WConstants.getTodayPrefPedometerStepKey(), 9990);
                CommonUtility.SharedPreferencesUtility.put(this, "PEDOMETER_10k", false);
                break;
            case R.id.btn_4990:
                StepService.mSteps = 4990;
                CommonUtility.SharedPreferencesUtility.put(activity, WConstants.getTodayPrefPedometerStepKey(), 4990);
                CommonUtility.SharedPreferencesUtility.put(this, "PEDOMETER_5k", false);
                break;
            default:
                break;
        }
        // The toast is shown after every branch, the default one included.
        CommonUtility.UIUtility.toast(activity, "设置计步器步数成功!");
    }
}
