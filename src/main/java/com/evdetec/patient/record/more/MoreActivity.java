/*
 * A menu screen with four record categories, each opening its own list screen. Blood pressure and
 * height-weight use the same list activity and differ only in the mRecordType extra they pass.
 */
package com.evdetec.patient.record.more;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.more.check.activity.CheckListActivity_;
import com.evdetec.patient.record.more.mood.activity.MoodListActivity_;
import com.alnedex.pd.record.utility.RecordType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_more)
public class MoreActivity extends WBaseActivity {

  @AfterViews
  void initData() {
    initActionBar();
    mActionBar.setNavTitle("更多");
  }

  @Override
  @Click({ R.id.effectLayout_blood_pressure, R.id.effectLayout_check, R.id.effectLayout_height, R.id.effectLayout_mood })
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.effectLayout_blood_pressure:
        // isPreview is not passed, so the list opens in its default dated, grouped mode.
        BloodPressureHWListActivity_.intent(activity).mRecordType(RecordType.BLDPRESSURE.intVal()).start();
        break;
      case R.id.effectLayout_mood:
        MoodListActivity_.intent(activity).start();
        break;
      case R.id.effectLayout_height:
        BloodPressureHWListActivity_.intent(activity).mRecordType(RecordType.WH.intVal()).start();
        break;
      case R.id.effectLayout_check:
        CheckListActivity_.intent(activity).start();
        break;
      default:
        break;
    }
  }
}
