/*
 * Switches one content area between record lists chosen by a position and reports each resume and
 * each selection through an ActionInfo. onSelect hides every fragment it has already added. It
 * then either builds the fragment for the chosen position, adds it to content_layout and keeps it
 * in both its own field and mFragments, or shows the cached one. Most positions use
 * BloodSugarLogListFragment filtered by an array of RecordType integer values, while positions 1,
 * 4 and 5 use their own fragment classes. All changes go into one transaction, which is committed
 * after the selection is reported.
 */
package com.alnedex.py.record.bloodsugar.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.bloodsugar.activity.BaseChartMainActivity;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarLogListFragment;
import com.alnedex.py.record.bloodsugar.fragment.BloodSugarLogListFragment_;
import com.alnedex.py.record.fragment.BloodSugarRecFragment_;
import com.alnedex.py.record.fragment.SportRecFragment_;
import com.alnedex.py.record.fragment.WeightHightRecFragment_;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;

/**
 * 血糖图表Main Activity
 */
@EActivity
public class BloodSugarChartMainActivity extends BaseChartMainActivity {
    /**
     * 血糖记录
     */
    private Fragment                mBloodSugarRecFragment;

    /**
     * 血压记录
     */
    private Fragment                mBloodPressureFragment;

    /**
     * 运动Fragment
     */
    private Fragment                mSportRecFragment;

    /**
     * SAC 记录
     */
    private Fragment                mSacRecFragment;

    /**
     * 检查
     */
    private Fragment                mCheckRecFragment;

    /**
     * 体重、身高
     */
    private Fragment                mWeightHightRecFragment;

    /**
     * 饮食
     */
    private Fragment                mFoodRecFragment;

    /**
     * 药物
     */
    private Fragment                mDrugRecFragment;

    /**
     * 所有
     */
    private Fragment                mAllRecFragment;

    /**
     * 医嘱
     */
    private Fragment                mDoctorRecordRecFragment;

    /**
     * 列表Fragments
     */
    private ArrayList<Fragment>     mFragments = new ArrayList<Fragment>();

    /**
     * Runs on every return to the foreground, not only after creation, so each resume produces one
     * report entry.
     */
    @Override protected void onResume() {
        super.onResume();
        // Reports through PYApplication's report object, while onSelect reports through
        // PDApplication's; the three ActionInfo values are passed through unchanged.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10152", "1000", 88));
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments that onSelect has added are in mFragments, so on the first selection
        // nothing is hidden; null entries are skipped.
        if (!CommonUtility.Utility.isNull(mFragments)) {
            for (Fragment fragment : mFragments) {
                if (!CommonUtility.Utility.isNull(fragment)) {
                    // Hiding keeps the fragment attached with its views and state, which is why a
                    // later selection can simply show it instead of rebuilding it.
                    transaction.hide(fragment);
                }
            }
        }
    }

    /**
     * Positions 0 to 9 each map to one list, and each list's fragment is cached in its own field,
     * so a null field means it has not been added yet. A position outside that range hides all
     * lists, shows none, and still reports and commits.
     */
    @Override public void onSelect(int position) {
        // action_code is set by the matching case below; case 9 sets none, so it keeps whatever
        // this two-argument constructor gave it.
        ActionInfo actionInfo = new ActionInfo("10152", "1001");
        // The base class handles the selection before this method changes any fragment.
        super.onSelect(position);
        // One transaction holds the hide of all lists and the add or show of the chosen one, so
        // the switch happens as a single step.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Hiding has to come before the add or show below; the chosen fragment is also in
        // mFragments, and reversing the order would leave it hidden.
        hideFragments(transaction);
        // Read only in case 0, where it holds that list's type values.
        Object[] recTyps;
        switch (position) {
            // Blood sugar entries use their own fragment class rather than the filtered log list.
            case 1:
                if (mBloodSugarRecFragment == null) {
                    mBloodSugarRecFragment = BloodSugarRecFragment_.builder().build();
                    // Adding places the new fragment in content_layout, and adding it to
                    // mFragments lets later selections hide it.
                    transaction.add(R.id.content_layout, mBloodSugarRecFragment);
                    mFragments.add(mBloodSugarRecFragment);
                } else {
                    transaction.show(mBloodSugarRecFragment);
                }
                actionInfo.action_code = 252;
                break;
            case 2:
                if (mFoodRecFragment == null) {
                    // A meal-only list; every filtered list built in this method also gets
                    // ISLOADING set to true.
                    mFoodRecFragment = BloodSugarLogListFragment_.builder()
                                                                 .arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS,
                                                                      new Object[] { RecordType.MEAL.intVal() })
                                                                 .arg(BloodSugarLogListFragment.ISLOADING, true)
                                                                 .build();
                    transaction.add(R.id.content_layout, mFoodRecFragment);
                    mFragments.add(mFoodRecFragment);
                } else {
                    transaction.show(mFoodRecFragment);
                }
                actionInfo.action_code = 102;
                break;
            case 3:
                if (mDrugRecFragment == null) {
                    // Drug and insulin records share one list, so this array holds two type
                    // values.
                    mDrugRecFragment = BloodSugarLogListFragment_.builder()
                                                                 .arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS,
                                                                      new Object[] { RecordType.DRUG.intVal(),
                                                                                    RecordType.INSULIN.intVal() })
                                                                 .arg(BloodSugarLogListFragment.ISLOADING, true)
                                                                 .build();
                    transaction.add(R.id.content_layout, mDrugRecFragment);
                    mFragments.add(mDrugRecFragment);
                } else {
                    transaction.show(mDrugRecFragment);
                }
                actionInfo.action_code = 103;
                break;
            case 4:
                if (mSportRecFragment == null) {
                    // Sport records use their own fragment class, built without arguments.
                    mSportRecFragment = SportRecFragment_.builder().build();
                    transaction.add(R.id.content_layout, mSportRecFragment);
                    mFragments.add(mSportRecFragment);
                } else {
                    transaction.show(mSportRecFragment);
                }
                actionInfo.action_code = 105;
                break;
            case 5:
                if (mWeightHightRecFragment == null) {
                    // Weight and height records use their own fragment class, built without
                    // arguments.
                    mWeightHightRecFragment = WeightHightRecFragment_.builder().build();
                    transaction.add(R.id.content_layout, mWeightHightRecFragment);
                    mFragments.add(mWeightHightRecFragment);
                } else {
                    transaction.show(mWeightHightRecFragment);
                }
                actionInfo.action_code = 260;
                break;
            case 0:
                if (mAllRecFragment == null) {
                    // The "all" list receives these eleven type values in this order; a RecordType
                    // left out of this array is not passed to it.
                    recTyps = new Object[] { RecordType.DRUG.intVal(),
                                            RecordType.BLOOD.intVal(),
                                            RecordType.EXERCISE.intVal(),
                                            RecordType.MEAL.intVal(),
                                            RecordType.BLDPRESSURE.intVal(),
                                            RecordType.WH.intVal(),
                                            RecordType.INSULIN.intVal(),
                                            RecordType.EXAM.intVal(),
                                            RecordType.HBA.intVal(),
                                            RecordType.PEDOMETER.intVal(),
                                            RecordType.DOCTOR_RECORD.intVal(),
                    };
                    // Built once; later selections of position 0 only show it again, so this array
                    // is not rebuilt.
                    mAllRecFragment = BloodSugarLogListFragment_.builder()
                                                                .arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS,
                                                                     recTyps)
                                                                .arg(BloodSugarLogListFragment.ISLOADING, true)
                                                                .build();
                    transaction.add(R.id.content_layout, mAllRecFragment);
                    mFragments.add(mAllRecFragment);
                } else {
                    transaction.show(mAllRecFragment);
                }
                actionInfo.action_code = 149;
                break;
            // Position 6 shows the BLDPRESSURE list.
            case 6:
                if (mBloodPressureFragment == null) {
                    mBloodPressureFragment = BloodSugarLogListFragment_.builder()
                                                                       .arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS,
                                                                            new Object[] { RecordType.BLDPRESSURE.intVal() })
                                                                       .arg(BloodSugarLogListFragment.ISLOADING, true)
                                                                       .build();
                    transaction.add(R.id.content_layout, mBloodPressureFragment);
                    mFragments.add(mBloodPressureFragment);
                } else {
                    transaction.show(mBloodPressureFragment);
                }
                actionInfo.action_code = 259;
                break;
            // Position 7 shows the HBA list.
            case 7:
                if (mSacRecFragment == null) {
                    mSacRecFragment = BloodSugarLogListFragment_.builder()
                                                                .arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS,
                                                                     new Object[] { RecordType.HBA.intVal() })
                                                                .arg(BloodSugarLogListFragment.ISLOADING, true)
                                                                .build();
                    transaction.add(R.id.content_layout, mSacRecFragment);
                    mFragments.add(mSacRecFragment);
                } else {
                    transaction.show(mSacRecFragment);
                }
                actionInfo.action_code = 261;
                break;
            // Position 8 shows the EXAM list.
            case 8:
                if (mCheckRecFragment == null) {
                    mCheckRecFragment = BloodSugarLogListFragment_.builder()
                                                                  .arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS,
                                                                       new Object[] { RecordType.EXAM.intVal() })
                                                                  .arg(BloodSugarLogListFragment.ISLOADING, true)
                                                                  .build();
                    transaction.add(R.id.content_layout, mCheckRecFragment);
                    mFragments.add(mCheckRecFragment);
                } else {
                    transaction.show(mCheckRecFragment);
                }
                actionInfo.action_code = 262;
                break;
            // Position 9 shows the DOCTOR_RECORD list.
            case 9:
                if (mDoctorRecordRecFragment == null) {
                    mDoctorRecordRecFragment = BloodSugarLogListFragment_.builder()
                                                                         .arg(BloodSugarLogListFragment.RECORD_TYPE_OBJECTS,
                                                                              new Object[] { RecordType.DOCTOR_RECORD.intVal() })
                                                                         .arg(BloodSugarLogListFragment.ISLOADING, true)
                                                                         .build();
                    transaction.add(R.id.content_layout, mDoctorRecordRecFragment);
                    mFragments.add(mDoctorRecordRecFragment);
                } else {
                    transaction.show(mDoctorRecordRecFragment);
                }
                break;
        }
        // Reported before the commit and for every call, including a repeat selection of the list
        // that is already shown.
        PDApplication.mReport.saveOnClick(activity, actionInfo);
        // commitAllowingStateLoss lets the switch go through even after the activity state was
        // saved; in that case the change may not be restored if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }
}
