/*
 * Test screen that puts a line-chart fragment into the container of the mall home page layout.
 */
package com.evdetec.patient;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alnedex.pd.record.fragment.MpChartLineFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_mall_home_page)
public class TestChartActivity2 extends WBaseActivity {

    @AfterViews
    void afterViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mLayoutContainer, MpChartLineFragment_.builder().build());
        // Commits even when the activity state was already saved; the change is lost if the
        // activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
