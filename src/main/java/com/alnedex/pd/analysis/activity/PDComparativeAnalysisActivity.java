package com.alnedex.pd.analysis.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnedex.common.widget.tablayout.CommonTabLayout;
import com.alnedex.common.widget.tablayout.entity.TabEntity;
import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import java.util.ArrayList;
import java.util.List;

/**
 * The data analysis screen: two tabs, the blood sugar trend comparison and the health analysis,
 * whose fragments the app gives in getFragments (in that order). mIndex picks the tab shown
 * first; mSelectIndex is for the health tab's own tabs (the subclass hands it on).
 */
@EActivity
public abstract class PDComparativeAnalysisActivity extends PDBaseActivity {

    /** The tabs' titles, in the order of getFragments. */
    public static final String[] TAB_TITLES = {"血糖趋势", "健康分析"};

    /** The tab shown first: 0 the trend comparison, 1 the health analysis. */
    @Extra
    public int mIndex;
    /** The tab of the health analysis shown first. */
    @Extra
    public int mSelectIndex;

    public CommonTabLayout mTabLayout;

    /** The fragments of the tabs, in the order of TAB_TITLES. */
    public abstract List<Fragment> getFragments();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_analysis_tabs);
    }

    @AfterViews
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("数据分析");
        mTabLayout = (CommonTabLayout) findViewById(R.id.mTabLayout);
        List<CustomTabEntity> tabs = new ArrayList<>();
        for (String title : TAB_TITLES) {
            tabs.add(new TabEntity(title));
        }
        mTabLayout.setTabData(tabs, this, R.id.mLayoutTabContainer, getFragments());
        mTabLayout.setCurrentTab(mIndex);
    }
}
