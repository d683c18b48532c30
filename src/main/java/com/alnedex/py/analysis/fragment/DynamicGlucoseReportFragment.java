/*
 * Concrete fragment that inherits all behavior from BaseDynamicGlucoseReportFragment. The tab
 * lists create it through its generated builder.
 */
package com.alnedex.py.analysis.fragment;

import com.alnedex.pd.analysis.fragment.BaseDynamicGlucoseReportFragment;

import org.androidannotations.annotations.EFragment;

@EFragment
public class DynamicGlucoseReportFragment extends BaseDynamicGlucoseReportFragment {

}
