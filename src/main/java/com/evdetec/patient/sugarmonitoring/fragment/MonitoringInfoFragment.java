/*
 * Shows the blood-sugar monitoring start screen for the patient. After views are bound it
 * registers the start button's id with the application's login filter and sizes the header image
 * from the screen width. A click on that button goes ahead only when doFilterLogin returns false
 * for its id; it then reports the click with action 45 and opens the monitoring table page.
 */
package com.evdetec.patient.sugarmonitoring.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.sugargoal.activity.SugarGoalTableActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Description:血糖监测-病人端
 */

@EFragment(R.layout.fragment_sugar_monitoring_info)
public class MonitoringInfoFragment extends WBaseFragment {
    @ViewById(R.id.imageLoader_header)
    ImageLoaderView mImageLoaderHeader;

    @AfterViews
    void initViews() {
        mApplication.putFilterKey(fragment, R.id.effect_add_new_sugar_monitoring);
        int screenWidth = CommonUtility.UIUtility.getScreenWidth(activity);
        ViewGroup.LayoutParams params = mImageLoaderHeader.getLayoutParams();
        // Keeps the header at a 16:7 width-to-height ratio. The division runs first in integers,
        // so a 1080-pixel screen gives 1080/16 = 67, times 7 = 469 pixels rather than 472.5.
        params.height = screenWidth / 16 * 7;
        mImageLoaderHeader.setLayoutParams(params);
    }

    @Override
    @Click(R.id.effect_add_new_sugar_monitoring)
    public void onClick(View view) {
        super.onClick(view);
        if (!mApplication.doFilterLogin(fragment, view.getId())) {
            switch (view.getId()) {
                case R.id.effect_add_new_sugar_monitoring:
                    ActionInfo actionInfo = new ActionInfo(45, "monitoring_start");
                    WApplication.mReport.saveOnClick(activity, actionInfo);
                    // The page URL comes from the application's table path, with a fixed title, so
                    // this screen and the result screen open the same page.
                    SugarGoalTableActivity_.intent(activity).mTitle("给点料").mUrl(mApplication.getSugarMonitoringTablePath()).start();
                    break;
            }
        }
    }
}
