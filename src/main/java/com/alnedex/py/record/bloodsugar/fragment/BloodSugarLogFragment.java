/*
 * Hosts ten record list pages in a ViewPager, one per record type group, and reports each page the
 * user selects. The list fragments are built in tab order. Only the page whose position equals
 * mIndex is created with its loading flag set, so it fetches data on its own, while the rest wait
 * until they are first selected. Selecting a page whose flag is still false asks it to load after
 * 200 ms. The listener then stores a tab name in the shared mActionInfo and passes it to the
 * report. A record change event sends the pager back to the first page.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.bloodsugar.fragment.BaseBloodSugarLogFragment;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * description: 血糖页面血糖记录Fragment
 *
 */
@EFragment
public class BloodSugarLogFragment extends BaseBloodSugarLogFragment {

    @Bean
    RecordUtility mRecordUtility;
    /**
     * One ActionInfo instance is reused for every page-selection report; only param1 is changed
     * before each saveOnClick call.
     */
    ActionInfo mActionInfo = new ActionInfo("10082", "1004", 255, "");
    /**
     * 初始化数据
     */
    @AfterViews
    public void initData() {
        // The pager must have its adapter before the tab is moved to mIndex; the page at mIndex is
        // also the one built with its loading flag true.
        setViewPagerFragment();
        /*此处进行判断跳转*/
        mTabLayout.setCurrentTab(mIndex);
    }
    /**
     * 取得所有记录
     *
     * @param recordObjs return
     */
    private BloodSugarLogListFragment getListFragment(Object[] recordObjs, boolean isLeaf) {
        // The type array goes in as a serializable argument and is read back by the list fragment
        // when its views are set up; an empty array makes that fragment's isMapPage accept every
        // record type.
        return BloodSugarLogListFragment_.builder()
                .arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS, recordObjs)
                .arg(BloodSugarLogListFragment.ISLOADING, isLeaf).build();
    }

    /**
     * 记录变化时回到第一页
     */
    public void onEventMainThread(EventTypeRecord event) {
        // Any record change, whatever its type or operation, returns the pager to the combined
        // first page.
        mViewPager.setCurrentItem(0);
    }

    /**
     * 设置要显示的页面
     */
    private void setViewPagerFragment() {
        // Final so the page listener below can look pages up by position; list order is tab order,
        // which the position checks in onPageSelected depend on.
        final List<Fragment> fragments = new ArrayList<Fragment>();
        // getIsIndex runs before add, so it compares the position this page is about to take with
        // mIndex; with mIndex 3 only the fourth page, insulin, gets true.
        fragments.add(getListFragment(new Object[]{}, getIsIndex(fragments)));
        fragments.add(getListFragment(new Object[]{RecordType.BLOOD.intVal()}, getIsIndex(fragments)));
        fragments.add(getListFragment(new Object[]{RecordType.MEAL.intVal()}, getIsIndex(fragments)));
        fragments.add(getListFragment(new Object[]{RecordType.INSULIN.intVal()}, getIsIndex(fragments)));
        fragments.add(getListFragment(new Object[]{RecordType.DRUG.intVal()}, getIsIndex(fragments)));
        // The exercise page lists both exercise and pedometer records.
        fragments.add(getListFragment(new Object[]{RecordType.EXERCISE.intVal(), RecordType.PEDOMETER.intVal()}, getIsIndex(fragments)));
        fragments.add(getListFragment(new Object[]{RecordType.BLDPRESSURE.intVal()}, getIsIndex(fragments)));
        fragments.add(getListFragment(new Object[]{RecordType.WH.intVal()}, getIsIndex(fragments)));
        fragments.add(getListFragment(new Object[]{RecordType.HBA.intVal()}, getIsIndex(fragments)));
        fragments.add(getListFragment(new Object[]{RecordType.EXAM.intVal()}, getIsIndex(fragments)));

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // With the limit equal to the page count of 10, no page is destroyed while swiping, and
        // each keeps the rows it has loaded.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //1、取得当前页的fragment
                Fragment fragment = fragments.get(position);
                //2、视图片段属于ListView片段
                if (fragment instanceof BloodSugarLogListFragment) {
                    final BloodSugarLogListFragment bloodSugarLogListFragment = ((BloodSugarLogListFragment) fragment);
                    boolean isLoadingDataComplete = bloodSugarLogListFragment.isLoading;
                    // isLoading is false for a page not yet asked to load; isGetData(true) also
                    // sets the flag, so later selections of the same page skip this delayed load.
                    if (!isLoadingDataComplete) {/*如果数据没加载完成*/
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                bloodSugarLogListFragment.isGetData(true);
                            }
                        }, 200);
                    }
                }
                // Positions 0 to 9 follow the order the pages were added; the name stored in
                // param1 identifies the selected tab in the report.
                if (position == 0) {
                    mActionInfo.param1 = "all";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                } else if (position == 1) {
                    mActionInfo.param1 = "blood";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                } else if (position == 2) {
                    mActionInfo.param1 = "food";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                } else if (position == 3) {
                    mActionInfo.param1 = "insulin";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                } else if (position == 4) {
                    mActionInfo.param1 = "drug";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                } else if (position == 5) {
                    mActionInfo.param1 = "sport";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                } else if (position == 6) {
                    mActionInfo.param1 = "bloodPressure";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                } else if (position == 7) {
                    mActionInfo.param1 = "wh";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                } else if (position == 8) {
                    mActionInfo.param1 = "hba";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                } else if (position == 9) {
                    mActionInfo.param1 = "exam";
                    PYApplication.mReport.saveOnClick(activity, mActionInfo);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * True only when the list already holds mIndex pages, that is, for the page about to be added
     * at position mIndex; an mIndex outside 0 to 9 gives every page false.
     */
    private boolean getIsIndex(List<Fragment> fragments) {
        return fragments.size() == mIndex;
    }
}
