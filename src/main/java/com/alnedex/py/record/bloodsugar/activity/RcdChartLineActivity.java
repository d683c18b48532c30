/*
 * Shows blood sugar analysis by adding a newly built BloodSugarAnalyseFragment to mRootView of a
 * container-only layout when the activity is created.
 */
package com.alnedex.py.record.bloodsugar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarAnalyseFragment;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarAnalyseFragment_;

import org.androidannotations.annotations.EActivity;

/**
 * 血糖折线图表页面
 */
@EActivity
public class RcdChartLineActivity extends PYBaseActivity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_to_fragment);
        BloodSugarAnalyseFragment bloodSugarAnalyseFragment = BloodSugarAnalyseFragment_.builder().build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.mRootView, bloodSugarAnalyseFragment);
        // commitAllowingStateLoss does not throw if the state was already saved, though the add
        // may then be lost on recreation.
        transaction.commitAllowingStateLoss();
    }
}
