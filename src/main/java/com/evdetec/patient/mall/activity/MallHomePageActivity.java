/*
 * Hosts the mall home page fragment and reports a page view on every resume. On view setup it adds
 * one MallHomePageFragment42_ to the container, passing the goods category id under
 * "KEY_GOODS_CATEGORY".
 */
package com.evdetec.patient.mall.activity;

import android.support.v4.app.FragmentTransaction;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.mall.fragment.MallHomePageFragment42_;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Class : MallHomePageActivity
 * Description : 商城首页
 */

@EActivity(R.layout.activity_mall_home_page)
public class MallHomePageActivity extends WBaseActivity {
    @Extra
    public int mGoodCatId = 0;

    @Override
    protected void onResume() {
        super.onResume();
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1000", 88));
    }

    @AfterViews
    void afterViews() {
        // When the container already holds a fragment, for example one restored by the fragment
        // manager after the activity was recreated, no second copy is added.
        if (getSupportFragmentManager().findFragmentById(R.id.mLayoutContainer) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.mLayoutContainer, MallHomePageFragment42_.builder().arg("KEY_GOODS_CATEGORY",mGoodCatId).build());
        // commitAllowingStateLoss lets the commit go ahead even if the activity state has already
        // been saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

}
