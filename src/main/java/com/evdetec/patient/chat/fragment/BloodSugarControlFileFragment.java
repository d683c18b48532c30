/*
 * Supplies the blood-sugar control file screen with its pages by returning a one-element list that
 * holds a newly built PatientProfileFragment_, so the profile is the only page.
 */
package com.evdetec.patient.chat.fragment;

import android.support.v4.app.Fragment;

import com.alnedex.pd.chat.fragment.BaseBloodSugarControlFileFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment
public class BloodSugarControlFileFragment extends BaseBloodSugarControlFileFragment {

    @Override
    public List<Fragment> initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(PatientProfileFragment_.builder().build());
        return fragments;
    }
}
