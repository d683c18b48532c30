/*
 * Supplies the two pages of the comparative analysis screen to its parent and logs a view action
 * through the report object on each resume.
 */
package com.alnedex.py.analysis.activity;

import android.support.v4.app.Fragment;

import com.alnedex.pd.analysis.activity.PDComparativeAnalysisActivity;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.py.analysis.fragment.ComparativeFragment_;
import com.alnedex.py.analysis.fragment.HealthAnalysisFragment_;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;

@EActivity
public class ComparativeAnalysisActivity extends PDComparativeAnalysisActivity {

    @Override
    public List<Fragment> getFragments() {
        // The list order is the page order: the comparison page comes first, then the health page.
        // The health page gets the parent's mSelectIndex under the key
        // EXTRA_HEALTH_ANALYSIS_INDEX.
        List<Fragment> fragments = new ArrayList<>();
        //血糖趋势分析
        fragments.add(ComparativeFragment_.builder().build());
        //健康相关
        fragments.add(HealthAnalysisFragment_.builder().arg("EXTRA_HEALTH_ANALYSIS_INDEX",mSelectIndex).build());
        return fragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen logs one more action.
        PDApplication.mReport.saveOnClick(activity,new ActionInfo("10511", "1001", 88));
    }

}
