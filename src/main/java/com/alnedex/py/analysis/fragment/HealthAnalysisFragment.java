/*
 * Fragment version of the health analysis tabs. It has the same four pages and the same action
 * code per tab position as HealthAnalysisActivity. The second tab is always the report page here,
 * with no guide step, and nothing is logged on resume.
 */
package com.alnedex.py.analysis.fragment;

import android.support.v4.app.Fragment;

import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;
import com.alnedex.pd.analysis.fragment.PDHealthAnalysisFragment;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarReportFragment_;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * Description: 健康相关
 */
@EFragment
public class HealthAnalysisFragment extends PDHealthAnalysisFragment {

    @Override
    public void initView() {
        super.initView();

        // Replaces any listener set in super.initView. Only positions 0 to 3 log actions, each
        // with the code for the page that getFragments puts at that index.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0: // 健康概况
                        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10143", "1001", 57));
                        break;
                    case 1: // 动态血糖报告
                        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10143", "1001", 371));
                        break;
                    case 2: // 糖尿病风险评估
                        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10143", "1001", 349));
                        break;
                    case 3: // 分析更多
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
        // The order of this list sets the tab positions that the listener above reports on.
        List<Fragment> fragments = new ArrayList<>();
        //我的血糖报告
        fragments.add(BloodSugarReportFragment_.builder().build());
        //动态血糖报告
        fragments.add(DynamicGlucoseReportFragment_.builder().build());
        //健康自测、预约检查
        fragments.add(RiskAssessmentFragment_.builder().build());
        //分析更多
        fragments.add(AnalysisMoreFragment_.builder().build());
        return fragments;
    }

}
