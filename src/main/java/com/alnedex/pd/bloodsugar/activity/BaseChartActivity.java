package com.alnedex.pd.bloodsugar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * A chart on a screen of its own: the title bar over the chart fragment the app gives in
 * initChartFragment.
 */
@EActivity
public abstract class BaseChartActivity extends PDBaseActivity {

    /** The chart shown. */
    public abstract Fragment initChartFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_chart);
    }

    @AfterViews
    public void initChart() {
        initActionBar();
        mActionBar.setNavTitle("血糖图表");
        if (getSupportFragmentManager().findFragmentById(R.id.mLayoutChartContainer) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mLayoutChartContainer, initChartFragment()).commit();
        }
    }
}
