/*
 * About screen that shows the app version, opens the help and terms pages in a web activity, runs
 * an update check and hides a debug entry behind repeated logo taps. The update check hands back
 * an AppUpdateView through a callback. The activity keeps that view so onBackPressed can close it
 * instead of leaving the screen.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.pd.fragment.AppUpdateView;
import com.alnedex.pd.utility.PDUtility;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.debug.activity.DebugActivity_;
import com.alnedex.py.web.WebOperateActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_personal_about)
public class AboutActivity extends WBaseActivity {

    @ViewById(R.id.text_version_name)
    TextView                mTextVersionName;
    private AppUpdateView   mAppUpdateView;
    /**
     * Counts down logo taps. Each tap decrements it, and the debug screen opens once it drops
     * below zero. That happens on the 11th tap and on every tap after it, because nothing here
     * resets it.
     */
    private int             mClickNum = 10;

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page-view report each time the screen resumes.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10063", "1000", 88));
    }

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("关于微糖");
        // Puts V in front of the version name, so 2.3.1 is shown as V2.3.1.
        mTextVersionName.setText(new StringBuilder("V").append(CommonUtility.UIUtility.getVersionName(activity)));
    }

    @Override
    @Click({R.id.item_shuoming, R.id.item_xieyi, R.id.item_update, R.id.img_logo})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_logo:
                mClickNum--;
                if (mClickNum < 0)
                    DebugActivity_.intent(activity).start();
                break;
            case R.id.item_update:
                // The loading indicator is hidden only inside the callback, once the update view
                // has been delivered.
                LoadingView.show(activity);
                PDUtility.syncVersion(activity, true, new PDUtility.OnAppUpdateListener() {
                    @Override
                    public void setAppUpdateView(AppUpdateView view) {
                        mAppUpdateView = view;
                        LoadingView.hide(activity);
                    }
                });
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10063", "1001", 237));
                break;
            case R.id.item_shuoming:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10063", "1001", 238));
                WebOperateActivity_.go2Page(activity, "微糖使用说明",
                        "http://www.vendor.example/m/app_help.php?type=android_patient&vcode=***");
                break;
            case R.id.item_xieyi:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10063", "1001", 239));
                WebOperateActivity_.go2Page(activity, "微糖用户协议",
                        "http://www.vendor.example/m/terms.php?v=v2&t=p");
                break;
        }
    }


    /**
     * Back first closes a visible update view. Only when no update view is showing does the
     * default handling finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (mAppUpdateView != null && mAppUpdateView.isShown())
            mAppUpdateView.close();
        else
            super.onBackPressed();
    }
}
