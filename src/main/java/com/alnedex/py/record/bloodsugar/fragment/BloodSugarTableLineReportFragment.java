/*
 * Hosts three tab pages (list, analysis and report) in one container, using the child fragment
 * manager. Each page is created the first time its tab is selected and is then only shown or
 * hidden. Each selection hides every page added so far, then adds or shows the chosen one in a
 * single transaction. afterViews must assign mFragmentManager before the base setup runs, because
 * onTabSelect uses it.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.bloodsugar.fragment.BaseBloodSugarTableLineReportFragment;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 记录-血糖表格折线报表
 */
@EFragment
public class BloodSugarTableLineReportFragment extends BaseBloodSugarTableLineReportFragment {
    /**
     * Child fragment manager; it stays null until afterViews assigns it.
     */
    FragmentManager mFragmentManager;
    /**
     * Each page field is filled on its first selection, so each page is built and added at most
     * once.
     */
    private Fragment        mBloodSugarChartMainFragment;
    private Fragment        mChartLineFragment;
    private Fragment        mReportFragment;
    /**
     * Holds every page added so far, in order of first selection, so hideFragments can hide all of
     * them before the next page is shown.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    @Override
    @AfterViews
    public void afterViews() {
        // Assigned before the base afterViews runs so that any tab selection made during base
        // setup finds a manager.
        mFragmentManager = getChildFragmentManager();
        super.afterViews();
    }

    @Override
    public void onTabSelect(int position) {
        // One transaction per selection: hide all pages, then add or show the chosen one, then
        // commit.
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        hideFragments(mFragmentTransaction);
        // Positions 0 to 2 are handled; any other position only hides every page, which leaves the
        // container blank.
        switch (position) {
            case 0: //列表
                // Only the list tab keeps the tab strip and the activity's action bar visible; the
                // other two tabs hide both. The cast means the host activity must be a
                // BloodSugarChartMainActivity.
                mTabLayout.setVisibility(View.VISIBLE);
                ((BloodSugarChartMainActivity) activity).mActionBar.setVisibility(View.VISIBLE);
                // Logs the tab click, with an action code that differs for each tab.
                PYApplication.mReport.saveOnClick(activity, new ActionInfo("10082", "1001", 252));
                // The first selection builds the page and adds it to the container; later
                // selections just show the existing instance.
                if (null == mBloodSugarChartMainFragment) {
                    mBloodSugarChartMainFragment = BloodSugarChartMainFragment_.builder().build();
                    mFragmentTransaction.add(R.id.content_layout, mBloodSugarChartMainFragment);
                    mFragments.add(mBloodSugarChartMainFragment);
                } else {
                    mFragmentTransaction.show(mBloodSugarChartMainFragment);
                }
                break;
            case 1: //分析
                mTabLayout.setVisibility(View.GONE);
                ((BloodSugarChartMainActivity) activity).mActionBar.setVisibility(View.GONE);
                PYApplication.mReport.saveOnClick(activity, new ActionInfo("10082", "1001", 253));
                if (null == mChartLineFragment) {
                    mChartLineFragment = BloodSugarAnalyseFragment_.builder().build();
                    mFragmentTransaction.add(R.id.content_layout, mChartLineFragment);
                    mFragments.add(mChartLineFragment);
                } else {
                    mFragmentTransaction.show(mChartLineFragment);
                }
                break;
            case 2: //报表
                mTabLayout.setVisibility(View.GONE);
                ((BloodSugarChartMainActivity) activity).mActionBar.setVisibility(View.GONE);
                PYApplication.mReport.saveOnClick(activity, new ActionInfo("10082", "1001", 354));
                if (null == mReportFragment) {
                    mReportFragment = BloodSugarReportFragment_.builder().build();
                    mFragmentTransaction.add(R.id.content_layout, mReportFragment);
                    mFragments.add(mReportFragment);
                } else {
                    mFragmentTransaction.show(mReportFragment);
                }
                break;
        }
        // Commits even if the host state is already saved; the transaction may then be lost on
        // restore instead of throwing.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides each tracked page on the caller's transaction and skips null entries; it does not
     * commit.
     */
    private void hideFragments(FragmentTransaction mFragmentTransaction) {
        if (mFragments != null) {
            for (Fragment fragment : mFragments) {
                if (!CommonUtility.Utility.isNull(fragment)) {
                    mFragmentTransaction.hide(fragment);
                }
            }
        }
    }

}
