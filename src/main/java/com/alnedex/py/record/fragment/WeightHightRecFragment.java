/*
 * Builds a two-tab body weight screen: a height and weight bar chart and a daily log list limited
 * to height and weight records. Once the views are bound, afterViews takes the starting tab from
 * the host intent and sets up the tabs. setViewPagerFragment builds the page fragments and the tab
 * titles in matching order and gives both to the tab layout. setCurrentPosition changes the tab
 * afterwards.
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
import com.alnedex.py.record.sport.fragment.HWMpChartBarFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class WeightHightRecFragment extends PDBaseFragment {


    /**
     * Looked up by id in fragment_sugar_log, which must hold views with both the mLayoutContainer
     * and mTabLayout ids.
     */
    @ViewById
    public View mLayoutContainer;

    @ViewById(R.id.mTabLayout)
    public CommonTabLayout mTabLayout;

    private List<CustomTabEntity> mCustomTabEntities = new ArrayList<>();

    /**
     * Start tab from the mLogFragmentId extra, defaulting to 0, the chart page.
     */
    public int mIndex = 0;

    /**
     * Kept in step with the fragment list: index 0 is the chart, index 1 the daily list.
     */
    protected String[] mTags = {
            "体重曲线",
            "每日记录"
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
     * Valid only after afterViews, when mTabLayout has been bound.
     */
    public void setCurrentPosition(int id){
        mTabLayout.setCurrentTab(id);

    }

    private void setViewPagerFragment() {

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(HWMpChartBarFragment_.builder().build());
        // The WH record type alone filters the daily list to height and weight entries.
        fragments.add(BloodSugarLogListFragment_.builder().arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS, new Object[]{Integer.valueOf(RecordType.WH.intVal())}).arg(BloodSugarLogListFragment.ISLOADING,true).build());

        // Every call appends to mCustomTabEntities without clearing it, so setup is meant to run
        // once per view.
        for (int i = 0; i < mTags.length; i++) {
            mCustomTabEntities.add(new TabEntity(mTags[i]));
        }

        mTabLayout.setTabData(mCustomTabEntities, this,R.id.mLayoutContainer, fragments);
        mTabLayout.setCurrentTab(mIndex);

    }
}
