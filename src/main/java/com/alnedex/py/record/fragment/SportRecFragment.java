/*
 * Builds a two-tab sport record screen: a step bar chart and a daily log list covering both
 * exercise and pedometer records. Once the views are bound, afterViews reads the starting tab from
 * the host intent. setViewPagerFragment then pairs the two titles with the two fragments by
 * position inside the tab layout. setCurrentPosition switches tabs from outside once that setup is
 * done.
 */
package com.alnedex.py.record.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.widget.tablayout.CommonTabLayout;
import com.alnedex.common.widget.tablayout.entity.TabEntity;
import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarLogListFragment;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarLogListFragment_;
import com.alnedex.py.record.sport.fragment.StepsMpChartBarFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class SportRecFragment extends PDBaseFragment {


    /**
     * Bound by id from fragment_sugar_log, which must hold views with both the mLayoutContainer
     * and mTabLayout ids; pages are placed into this container.
     */
    @ViewById
    public View mLayoutContainer;

    @ViewById(R.id.mTabLayout)
    public CommonTabLayout mTabLayout;

    private List<CustomTabEntity> mCustomTabEntities = new ArrayList<>();

    /**
     * Tab to open first, read from the mLogFragmentId extra; 0, the step chart, when the extra is
     * missing.
     */
    public int mIndex = 0;

    /**
     * Two titles matching the two fragments by index; the trailing comma adds no element, so the
     * length stays 2.
     */
    protected String[] mTags = {
            "步数曲线",
            "每日记录",
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sugar_log, null);
    }

    @AfterViews void afterViews(){

        mIndex = activity.getIntent().getIntExtra("mLogFragmentId", 0);
        setViewPagerFragment();

    }


    /**
     * Needs mTabLayout bound, so it can only be called after afterViews.
     */
    public void setCurrentPosition(int id){
        mTabLayout.setCurrentTab(id);

    }

    private void setViewPagerFragment() {

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(StepsMpChartBarFragment_.builder().build());
        // Passing two record types makes the daily list show exercise and pedometer entries
        // together.
        fragments.add(BloodSugarLogListFragment_.builder().arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS, new Object[]{Integer.valueOf(RecordType.EXERCISE.intVal()), Integer.valueOf(RecordType.PEDOMETER.intVal())}).arg(BloodSugarLogListFragment.ISLOADING, true).build());

        for (int i = 0; i < mTags.length; i++) {
            mCustomTabEntities.add(new TabEntity(mTags[i]));
        }

        mTabLayout.setTabData(mCustomTabEntities, this, R.id.mLayoutContainer, fragments);
        mTabLayout.setCurrentTab(mIndex);

    }
}
