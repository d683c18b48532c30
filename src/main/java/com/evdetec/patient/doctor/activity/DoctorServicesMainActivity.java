/*
 * Two-page screen for a doctor's services: page 0 holds the single ("times") service fragment and
 * page 1 holds the private ("days") one. A ViewPager, a TabRadioGroup and an underline indicator
 * are kept in step: checking a radio button moves the pager, and swiping checks the matching
 * button and moves the indicator. The mServiceType extra picks the starting page.
 */
package com.evdetec.patient.doctor.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.doctor.fragment.DoctorServicePrivateFragment_;
import com.evdetec.patient.doctor.fragment.DoctorServiceSingleFragment_;
import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.common.widget.TabRadioGroup;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_service_main)
public class DoctorServicesMainActivity extends WBaseActivity {

    /**
     * These values are compared with Service.billingType in the detail and confirm screens.
     */
    public static final String TIMES = "times";
    public static final String DAYS = "days";

    @Extra
    Doctor mDoctor;
    /**
     * Defaults to TIMES, and any value other than TIMES opens page 1.
     */
    @Extra
    String       mServiceType = TIMES;
    @ViewById(R.id.radioGroup_menu)
    TabRadioGroup     mRadioGroup;
    @ViewById(R.id.viewpager)
    ViewPager         mViewPager;
    @ViewById(R.id.indicator)
    UnderlinePageIndicator mIndicator;

    @AfterViews
    void initViews() {

        initActionBar();
        // "医生" is appended only when the name lacks it, so a name "X" becomes "X医生" and a name
        // already containing it is shown unchanged.
        if (!mDoctor.name.contains("医生")) {
            mActionBar.setNavTitle(mDoctor.name+"医生");
        } else {
            mActionBar.setNavTitle("" + mDoctor.name);
        }
        List<Fragment> fragmentList = initFragment();
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
        // The limit equals the page count of 2, so both fragments stay alive while the user
        // switches pages.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mRadioGroup.setOnCheckedChangeListener(new TabRadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(TabRadioGroup group, int checkedId) {

                // Each radio button's tag must hold its page index as text, because it is parsed
                // here to choose the page.
                int index = Integer.parseInt(findViewById(checkedId).getTag().toString());
                mViewPager.setCurrentItem(index);
            }
        });
        mIndicator.setViewPager(mViewPager);
        mIndicator.setFades(false);
        // Set before the page listener below is attached, so the matching radio button is
        // checked here directly.
        if (TIMES.equals(mServiceType)) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
            ((RadioButton) mRadioGroup.getChildAt(1)).setChecked(true);
        }
        // Child positions in the radio group must match page order, because the selected page
        // index is used directly as the child index.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mIndicator.setCurrentItem(position);
                ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Also moves the pager on a tap, sending the single button to page 0 and the private button to
     * page 1.
     */
    @Click({ R.id.radio_service_single, R.id.radio_service_private })
    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {
        case R.id.radio_service_single:
            mViewPager.setCurrentItem(0);
            break;
        case R.id.radio_service_private:
            mViewPager.setCurrentItem(1);
            break;

        default:
            break;
        }

    }

    /**
     * The list order fixes the page indices that TIMES and DAYS map to: single at 0 and private at
     * 1.
     */
    private List<Fragment> initFragment() {

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        Fragment serviceSingleFragment = DoctorServiceSingleFragment_.builder().build().setDoctor(mDoctor);
        fragmentList.add(serviceSingleFragment);
        Fragment servicePrivateFragment = DoctorServicePrivateFragment_.builder().build().setDoctor(mDoctor);
        fragmentList.add(servicePrivateFragment);
        return fragmentList;
    }
}
