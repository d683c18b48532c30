/*
 * Shows a header image sized to the screen and a button that opens the sugar goal table screen. A
 * click first goes through the application's login filter; if that lets it pass, the click is
 * reported and the table screen opens with a fixed title and the application's table path.
 */
package com.evdetec.patient.sugargoal.fragment;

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
 * 血糖目标简介页面
 */
@EFragment(R.layout.fragment_sugar_goal_info)
public class SugarGoalInfoFragment extends WBaseFragment {

    @ViewById(R.id.imageLoader_header)
    ImageLoaderView mImageLoaderHeader;

    @AfterViews
    void initViews() {
        // Registers the button id under this fragment, and onClick later passes the same id to
        // doFilterLogin.
        mApplication.putFilterKey(fragment, R.id.effect_add_new_sugar_goal);
        ViewGroup.LayoutParams params = mImageLoaderHeader.getLayoutParams();
        int width = CommonUtility.UIUtility.getScreenWidth(activity);
        // The height is width/16*7 with integer division first, so a 1080 px screen gives 1080/16
        // = 67, then 67*7 = 469 rather than 472.
        params.height = (int) ((float) (width / 16) * 7);
        mImageLoaderHeader.setLayoutParams(params);
    }

    @Click(R.id.effect_add_new_sugar_goal)
    @Override
    public void onClick(View v) {
        // When doFilterLogin returns true the click ends here, with no report and no navigation.
        if (mApplication.doFilterLogin(fragment, v.getId())) {
            return;
        }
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
