/*
 * Builds the four tabs of the health analysis screen and logs tab switches and screen visits
 * through PYApplication.mReport. The second tab is a guide page while the
 * DynamicGlucoseReportGuide preference is true, which is its default. openDynamicGlucoseReport
 * later swaps that guide for the report page. The positions handled by the tab listener must match
 * the order getFragments returns.
 */
package com.alnedex.py.analysis.activity;

import android.support.v4.app.Fragment;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;
import com.alnedex.pd.analysis.activity.PDHealthAnalysisActivity;
import com.alnedex.pd.analysis.fragment.DynamicGlucoseReportGuideFragment_;
import com.alnedex.py.analysis.fragment.AnalysisMoreFragment_;
import com.alnedex.py.analysis.fragment.DynamicGlucoseReportFragment_;
import com.alnedex.py.analysis.fragment.RiskAssessmentFragment_;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarReportFragment_;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;

/**
 * Description: 健康分析
 */
@EActivity
public class HealthAnalysisActivity extends PDHealthAnalysisActivity {

    @Override
    public void initView() {
        super.initView();
        // Replaces any listener set in super.initView. Each position 0 to 3 logs the code of the
        // page at that index, and other positions log nothing.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10143", "1001", 57));
                        break;
                    case 1:
                        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10143", "1001", 371));
                        break;
                    case 2:
                        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10143", "1001", 349));
                        break;
                    case 3:
                        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10143", "1001", 106));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        //我的血糖报告
        fragments.add(BloodSugarReportFragment_.builder().build());
        //动态血糖报告
        boolean isFirstOpen = CommonUtility.SharedPreferencesUtility.getBoolean(activity,"DynamicGlucoseReportGuide",true);
        // The flag defaults to true, so a device that has never stored it shows the guide. This
        // class only reads the flag.
        if(isFirstOpen){
            fragments.add(DynamicGlucoseReportGuideFragment_.builder().build());
        }else {
            fragments.add(DynamicGlucoseReportFragment_.builder().build());
        }
        //健康自测、预约检查
        fragments.add(RiskAssessmentFragment_.builder().build());
        //分析更多
        fragments.add(AnalysisMoreFragment_.builder().build());
        return fragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume logs two actions: a screen visit and the same tab-0 action that onTabSelect
        // logs for position 0.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10143", "1000", 88));
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10143", "1001", 57));
    }

    @Override
    public void openDynamicGlucoseReport() {
        super.openDynamicGlucoseReport();
        // Index 1 is the guide or report slot from getFragments. The parent's method runs first,
        // then the slot gets a new report fragment.
        mTabLayout.replaceFragment(1, DynamicGlucoseReportFragment_.builder().build());
    }

}
