package com.alnedex.pd.analysis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.pd.R;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.fragment.PDBaseFragment;

import org.androidannotations.annotations.EFragment;

/**
 * The risk assessment tab: what the health self-check and the check-up booking are for, with a
 * button for each (mEffectBtnSelfCheck, mEffectBtnAppointmentCheck; the app opens their pages).
 */
@EFragment
public abstract class BaseRiskAssessmentFragment extends PDBaseFragment {

    /** The application, for the server environment of the pages (release or stage). */
    public PDApplication mPDApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPDApplication = (PDApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_risk_assessment, container, false);
    }
}
