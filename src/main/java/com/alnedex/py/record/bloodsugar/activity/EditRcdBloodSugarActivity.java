/*
 * Hosts one blood-sugar entry fragment under an action bar whose right item reads "保存" and calls
 * that fragment's save. onCreate sets the layout, and afterViews then builds the fragment and
 * replaces the container's content with it. When the fragment implements BackHandledInterface,
 * afterViews also routes back presses to it first. Values from the launching intent are injected
 * into the @Extra fields.
 */
package com.alnedex.py.record.bloodsugar.activity;

import android.os.Bundle;
import android.view.View;

import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.py.R;
import com.alnedex.py.record.bloodsugar.fragment.RcdBloodSugarFragment;
import com.alnedex.py.record.bloodsugar.fragment.RcdBloodSugarFragment_;
import com.alnedex.py.record.bloodsugar.i.BackHandledInterface;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.joda.time.DateTime;

/**
 * 编辑血糖记录
 */
@EActivity
public class EditRcdBloodSugarActivity extends PDBaseActivity {

    /**
     * Filled from the launching intent by AndroidAnnotations.
     */
    @Extra Rcd                  mRcd;
    @Extra public String        mSituation;

    RcdBloodSugarFragment       mRcdBloodSugarFragment;
    BackHandledInterface        mBackHandledInterface;
    // 是否是从图表返回
    @Extra boolean              mFromChartMain;                  // 从历史数据
    @Extra int                  mFromTipType;                    // 有提示health
                                                                  // BloodSugar

    // 从详情表格进入某一天的血糖详情
    @Extra DateTime             mBloodSugarChartCellDate;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_record_bloodsugar);
    }

    /**
     * Runs after setContentView in onCreate has inflated the layout, so the action bar views and
     * mLayoutContainer already exist.
     */
    @AfterViews void afterViews() {
        initActionBar();
        mActionBar.setTextNavRight("保存");
        mActionBar.hideBottomLine();
        mRcdBloodSugarFragment = RcdBloodSugarFragment_.builder().build();
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.mLayoutContainer, mRcdBloodSugarFragment)
                                   .commit();
        // Back presses reach the fragment only when it implements the interface; otherwise
        // mBackHandledInterface stays null.
        if (mRcdBloodSugarFragment instanceof BackHandledInterface) {
            mBackHandledInterface = (BackHandledInterface) mRcdBloodSugarFragment;
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // Only the right nav item triggers a save, and only after afterViews has built the
        // fragment; every click, this one included, then goes to the base class.
        if (id == R.id.ll_nav_right) {
            if (mRcdBloodSugarFragment != null) {
                mRcdBloodSugarFragment.save();
            }
        }

        super.onClick(v);
    }

    @Override public void onBackPressed() {
        // A true result means the fragment consumed the back press and the activity does nothing
        // more; otherwise the base class handling runs.
        if (mBackHandledInterface != null && mBackHandledInterface.onBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }
}
