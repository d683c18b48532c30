/*
 * Supplies the chart screen by handing the base chart activity a newly built blood-sugar line
 * chart fragment.
 */
package com.alnedex.py.record.bloodsugar.activity;

import android.support.v4.app.Fragment;

import com.alnedex.pd.bloodsugar.activity.BaseChartActivity;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarChartLineFragment_;

import org.androidannotations.annotations.EActivity;

/**
 * 血糖图表详情 Activity
 */
@EActivity
public class BloodSugarChartActivity extends BaseChartActivity {

    /**
     * Each call builds a new fragment instance, so how often it is requested and where it is
     * placed are up to the base class.
     */
    @Override public Fragment initChartFragment() {
        return BloodSugarChartLineFragment_.builder().build();
    }

}
