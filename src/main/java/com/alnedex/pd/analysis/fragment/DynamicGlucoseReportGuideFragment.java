package com.alnedex.pd.analysis.fragment;

import android.view.View;

import com.alnedex.pd.analysis.activity.PDHealthAnalysisActivity;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The dynamic glucose report's tab the first time: what the report shows and how the sensor's
 * data get here; its button opens the report (from then on the tab shows the report itself).
 */
@EFragment(R.layout.fragment_pd_dynamic_glucose_guide)
public class DynamicGlucoseReportGuideFragment extends PDBaseFragment {

    @Click
    public void mBtnOpenReport(View view) {
        if (activity instanceof PDHealthAnalysisActivity) {
            ((PDHealthAnalysisActivity) activity).openDynamicGlucoseReport();
        }
    }
}
