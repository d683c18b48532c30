package com.alnedex.pd.bloodsugar.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The analysis charts, one page each, swiped in mViewPager with a circle per page below
 * (mIndicator). The subclass gives the pages in setViewPagerFragment (after this class has set
 * the pager and the circles up).
 */
@EFragment
public abstract class BaseBloodSugarAnalyseFragment extends PDBaseFragment {

    @ViewById
    public ViewPager mViewPager;
    @ViewById
    public CirclePageIndicator mIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_blood_sugar_analyse, container, false);
    }

    @AfterViews
    public void initData() {
        setViewPagerFragment();
    }

    /**
     * Sets the pager and the circles up: a gap between pages, the current page's circle in the
     * theme colour, the others grey.
     */
    public void setViewPagerFragment() {
        mViewPager.setPageMargin(CommonUtility.UIUtility.dip2px(activity, 10));
        mIndicator.setFillColor(getResources().getColor(R.color.pd_view_theme));
        mIndicator.setPageColor(getResources().getColor(R.color.pd_view_line_gray));
        mIndicator.setStrokeColor(getResources().getColor(R.color.pd_view_line_gray));
    }
}
