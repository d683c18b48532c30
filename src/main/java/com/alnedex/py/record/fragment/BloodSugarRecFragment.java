/*
 * Builds a tabbed blood sugar record screen with three pages: a table view, a line chart and a
 * daily log list limited to blood records. Once the views are bound, afterViews reads the starting
 * tab from the host intent and calls setViewPagerFragment. That method pairs the tab titles with
 * the page fragments by position and hands both to the tab layout. setCurrentPosition lets callers
 * switch tabs later.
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
import com.alnedex.pd.record.fragment.MpChartLineFragment_;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarChartMainFragment_;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarLogListFragment;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarLogListFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class BloodSugarRecFragment extends PDBaseFragment {

    /**
     * Bound by id from fragment_rec_44, which must hold views with both mLayoutContainer and
     * mTabLayout ids; this id is also the container the tab layout shows pages in.
     */
    @ViewById
    public View mLayoutContainer;

    @ViewById(R.id.mTabLayout)
    public CommonTabLayout mTabLayout;

    /**
     * Appended to and never cleared, so each run of setViewPagerFragment adds one entry per tag.
     */
    private List<CustomTabEntity> mCustomTabEntities = new ArrayList<>();

    /**
     * Starting tab from the intent extra mLogFragmentId; without the extra it stays 0, the first
     * tab.
     */
    public int mIndex = 0;

    /**
     * Tab titles in the same order as the fragments built in setViewPagerFragment, so title i
     * belongs to page i.
     */
    protected String[] mTags = {
            "血糖表格",
            "血糖曲线",
            "每日记录"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rec_44, null);
    }

    @AfterViews void afterViews(){

        mIndex = activity.getIntent().getIntExtra("mLogFragmentId", 0);
        setViewPagerFragment();
    }


    /**
     * Works only after afterViews has bound mTabLayout; before that the field is null.
     */
    public void setCurrentPosition(int id){
        mTabLayout.setCurrentTab(id);

    }

    private void setViewPagerFragment() {

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(BloodSugarChartMainFragment_.builder().build()); // 表格
        fragments.add(MpChartLineFragment_.builder().build()); // 曲线
        // The log page gets a one-element type array holding the blood record type, plus a loading
        // flag set to true.
        fragments.add(BloodSugarLogListFragment_.builder().arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS, new Object[]{Integer.valueOf(RecordType.BLOOD.intVal())}).arg(BloodSugarLogListFragment.ISLOADING,true).build());

        for (int i = 0; i < mTags.length; i++) {
            mCustomTabEntities.add(new TabEntity(mTags[i]));
        }

        mTabLayout.setTabData(mCustomTabEntities, this, R.id.mLayoutContainer, fragments);
        mTabLayout.setCurrentTab(mIndex);

    }
}
