/*
 * Lists the patient's drug or sport reminders in a RecyclerView backed by
 * DrugOrSportRemindAdapter, with the mode taken from the mDrugOrSport extra. onCreate sets the
 * layout and then calls initData, which wires the adapter, sets the titles, loads the first list
 * and hooks the add row to the matching editor. getData replaces the adapter's data, and the
 * EventTypeRemind handler calls it again when a reminder tagged drug, insulin or exercise changes.
 * onResume, the add row and the back item each log a report action whose codes depend on the mode.
 */
package com.alnedex.pd.patient.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorRelativeLayout;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.event.EventTypeRemind;
import com.alnedex.pd.patient.adapter.DrugOrSportRemindAdapter;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DrugOrSportRemindActivity extends PDBaseActivity {

    /**
     * Accepted values of mDrugOrSport; any other value leaves the title unset, loads no list and
     * makes the add row do nothing.
     */
    public static final int REMIND_DRUG = 1;

    public static final int REMIND_SPORT = 2;
    @Bean
    WAlarmUtility mAlarmUtility;
    @ViewById
    RecyclerView mRecyclerView;
    @Extra
    int mDrugOrSport;
    @ViewById
    EffectColorRelativeLayout mEffectRelAddManagement;
    @ViewById
    TextView mTextPlanType;
    DrugOrSportRemindAdapter mDrugOrSportRemindAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_or_sport_remind);
        // initData uses the bound views and the adapter, so it must come after setContentView.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDrugOrSport == REMIND_SPORT) {
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10148", "1000", 88));
        } else {
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10150", "1000", 88));

        }
    }

    public void initData() {

        initActionBar();
        mDrugOrSportRemindAdapter = new DrugOrSportRemindAdapter(activity, mDrugOrSport,mPatient);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mDrugOrSportRemindAdapter);

        if(mDrugOrSport == REMIND_DRUG){
            mActionBar.setNavTitle("用药提醒");
            mTextPlanType.setText("添加用药方案");

            getData(true);
        }else if(mDrugOrSport == REMIND_SPORT){
            mActionBar.setNavTitle("运动提醒");
            mTextPlanType.setText("添加运动方案");
            getData(false);
        }

        mEffectRelAddManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrugOrSport == REMIND_DRUG) {
                    // The drug editor is opened without mPatient here, and the sport editor with
                    // mType 0, unlike BaseManagementPlanActivity44.
                    EditDrugPlanActivity_.intent(activity).start();
                    // Each branch reports under its own page code.
                    PDApplication.mReport.saveOnClick(activity, new ActionInfo("10150", "1001", 375));
                } else if (mDrugOrSport == REMIND_SPORT) {
                    EditSportPlanActivity_.intent(activity).mType(0).start();
                    PDApplication.mReport.saveOnClick(activity, new ActionInfo("10148", "1001", 375));
                }
            }
        });
    }

    public void getData(boolean isDrug) {
        List<Rmd> alarmTimerEntity;
        if(isDrug){
            // Drug mode uses getDrugPlanRmdExceptPump, not the getDrugPlanRmd list that
            // BaseManagementPlanActivity44 shows.
            alarmTimerEntity = mAlarmUtility.getDrugPlanRmdExceptPump(mPatient);
        }else{
            alarmTimerEntity = mAlarmUtility.getSportRmd(mPatient);
        }
        mDrugOrSportRemindAdapter.updateData(alarmTimerEntity);
    }

    public void onEvent(EventTypeRemind eventTypeRemind) {
        // Drug and insulin tags both reload the drug list; tags of any other type are ignored.
        if(eventTypeRemind.getTag() == RecordType.DRUG.intVal() || eventTypeRemind.getTag() == RecordType.INSULIN.intVal()){
            getData(true);
        }else if (eventTypeRemind.getTag() == RecordType.EXERCISE.intVal()) {
            getData(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Left nav item: logs the click, hides the keyboard, goes to the main page when isBackHome
        // is set, then always finishes. Other ids are ignored because super.onClick is not called.
        if (v.getId() == R.id.ll_nav_left) {
            if (mDrugOrSport == REMIND_SPORT) {
                PDApplication.mReport.saveOnClick(activity, new ActionInfo("10148", "1001", 363));
            } else {
                PDApplication.mReport.saveOnClick(activity, new ActionInfo("10150", "1001", 363));

            }
            CommonUtility.UIUtility.hideKeyboard(activity);
            if (this.isBackHome) {
                mApplication.forwardMainPage(this.activity);
            }
            this.finish();
        }
    }

}
