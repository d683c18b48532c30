package com.alnedex.pd.analysis.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.widget.tablayout.CommonTabLayout;
import com.alnedex.common.widget.tablayout.entity.TabEntity;
import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.pd.R;
import com.alnedex.pd.analysis.activity.PDHealthAnalysisActivity;
import com.alnedex.pd.fragment.PDBaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The health analysis as a tab of the data analysis screen: the same four tabs as
 * PDHealthAnalysisActivity, with the fragments the app gives in getFragments. The tab shown first
 * comes in the argument {@link #EXTRA_HEALTH_ANALYSIS_INDEX}.
 */
@EFragment
public abstract class PDHealthAnalysisFragment extends PDBaseFragment {

    /** Argument: the tab shown first. */
    public static final String EXTRA_HEALTH_ANALYSIS_INDEX = "EXTRA_HEALTH_ANALYSIS_INDEX";

    public CommonTabLayout mTabLayout;
    /** The tab shown first. */
    public int mSelectIndex;

    /** The fragments of the tabs, in the order of PDHealthAnalysisActivity.TAB_TITLES. */
    public abstract List<Fragment> getFragments();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_health_analysis, container, false);
    }

    @AfterViews
    public void initView() {
        if (getArguments() != null) {
            mSelectIndex = getArguments().getInt(EXTRA_HEALTH_ANALYSIS_INDEX, 0);
        }
        mTabLayout = (CommonTabLayout) getView().findViewById(R.id.mTabLayout);
        List<CustomTabEntity> tabs = new ArrayList<>();
        for (String title : PDHealthAnalysisActivity.TAB_TITLES) {
            tabs.add(new TabEntity(title));
        }
        mTabLayout.setTabData(tabs, this, R.id.mLayoutHealthContainer, getFragments());
        mTabLayout.setCurrentTab(mSelectIndex);
    }
}
