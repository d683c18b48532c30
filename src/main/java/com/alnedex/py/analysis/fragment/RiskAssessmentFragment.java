/*
 * Two buttons open help pages in WebViewHelpActivity. Each fills a host prefix into its address
 * format: "www" when mPDApplication.isRelease() is true, and "stage" otherwise.
 */
package com.alnedex.py.analysis.fragment;

import android.view.View;

import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.analysis.fragment.BaseRiskAssessmentFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment
public class RiskAssessmentFragment extends BaseRiskAssessmentFragment {

    @Click
    public void mEffectBtnSelfCheck(View view) {
        String tempUrl = "http://%s.health-app.example/m/help/redirect.php?code=test_assessment";
        // The address has a single %s, so String.format needs only the one prefix.
        String s = mPDApplication.isRelease() ? String.format(tempUrl, "www") : String.format(tempUrl, "stage");
        WebViewHelpActivity.go2Page(getContext(),"健康自测", s);
    }

    @Click
    public void mEffectBtnAppointmentCheck(View view) {
        String tempUrl = "http://%s.health-app.example/m/help/redirect.php?code=servicecenter";
        String s = mPDApplication.isRelease() ? String.format(tempUrl, "www") : String.format(tempUrl, "stage");
        // Same host choice as the self-check button; only the page code and title differ.
        WebViewHelpActivity.go2Page(activity, "预约检查", s);
    }
}
