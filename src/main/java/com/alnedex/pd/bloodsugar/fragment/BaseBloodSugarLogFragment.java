package com.alnedex.pd.bloodsugar.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.widget.tablayout.SlidingTabLayout;
import com.alnedex.pd.R;
import com.alnedex.pd.fragment.PDBaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The record log by kind: a scrolling row of kinds ({@link #TAB_TITLES}) over a pager of lists,
 * which the subclass fills in that order. The argument "mIndex" is the kind shown first.
 */
@EFragment
public abstract class BaseBloodSugarLogFragment extends PDBaseFragment {

    /** The kinds, in the order of the subclass's pages. */
    public static final String[] TAB_TITLES = {"全部", "血糖", "饮食", "胰岛素", "用药", "运动", "血压", "体重", "糖化", "检查"};

    @ViewById
    public SlidingTabLayout mTabLayout;
    @ViewById
    public ViewPager mViewPager;
    /** The kind shown first. */
    public int mIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mIndex = getArguments().getInt("mIndex", 0);
        }
        return inflater.inflate(R.layout.fragment_pd_blood_sugar_log, container, false);
    }

    /** Ties the row of kinds to the pager and turns to the kind shown first. */
    @AfterViews
    public void initTabs() {
        mTabLayout.setViewPager(mViewPager, TAB_TITLES);
        mTabLayout.setCurrentTab(mIndex);
    }
}
