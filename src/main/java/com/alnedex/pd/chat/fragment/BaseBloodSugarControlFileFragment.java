package com.alnedex.pd.chat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.pd.R;
import com.alnedex.pd.fragment.PDBaseFragment;

import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * The patient's diabetes file in the chat (控糖档案): the pages of initFragments (e.g. the patient's
 * profile), one after the other in a pager; the page shown is told it is visible.
 */
@EFragment
public abstract class BaseBloodSugarControlFileFragment extends PDBaseFragment {

    public ViewPager mViewPager;

    /** The pages of the file. */
    public abstract List<Fragment> initFragments();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pd_blood_sugar_control_file, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPagerControlFile);
        List<Fragment> fragments = initFragments();
        mViewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), fragments));
        return view;
    }
}
