package com.alnedex.pd.analysis.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.tablayout.CommonTabLayout;
import com.alnedex.common.widget.tablayout.entity.TabEntity;
import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The health analysis screen: four tabs (blood sugar report, dynamic glucose report, risk
 * assessment, more analysis) whose fragments the app gives in getFragments, in that order.
 * Until the user has opened the dynamic glucose report once, its tab shows a guide
 * (pref {@link #PREF_DYNAMIC_GLUCOSE_REPORT_GUIDE}).
 */
@EActivity
public abstract class PDHealthAnalysisActivity extends PDBaseActivity {

    /** Pref: true while the dynamic glucose report tab still shows its guide. */
    public static final String PREF_DYNAMIC_GLUCOSE_REPORT_GUIDE = "DynamicGlucoseReportGuide";
    /** The tabs' titles, in the order of getFragments. */
    public static final String[] TAB_TITLES = {"血糖报告", "动态血糖", "风险评估", "更多分析"};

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
        mActionBar.setNavTitle("健康分析");
        mTabLayout = (CommonTabLayout) findViewById(R.id.mTabLayout);
        List<CustomTabEntity> tabs = new ArrayList<>();
        for (String title : TAB_TITLES) {
            tabs.add(new TabEntity(title));
        }
        mTabLayout.setTabData(tabs, this, R.id.mLayoutTabContainer, getFragments());
    }

    /**
     * The user leaves the guide for the dynamic glucose report: the guide is not shown again (the
     * subclass puts the report in its tab).
     */
    public void openDynamicGlucoseReport() {
        CommonUtility.SharedPreferencesUtility.put(activity, PREF_DYNAMIC_GLUCOSE_REPORT_GUIDE, false);
    }
}
