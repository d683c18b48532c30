/*
 * Base fragment that caches the hosting application cast to WApplication on creation;
 * getActivity() must be non-null by onCreate.
 */
package com.evdetec.patient;

import android.os.Bundle;

import com.evdetec.patient.application.WApplication;
import com.alnedex.pd.fragment.PDBaseFragment;

import org.androidannotations.annotations.EFragment;

@EFragment
public class WBaseFragment extends PDBaseFragment {
    public WApplication mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (WApplication) getActivity().getApplication();
    }
}
