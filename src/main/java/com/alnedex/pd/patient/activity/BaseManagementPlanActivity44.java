/*
 * Shows the current patient's drug plan or sport plan, picked once from the mDrugOrSport extra
 * into mIsDrug. After views are bound, initData sets the titles, renders the chosen list and
 * starts SyncService_'s reminder sync as either a patient or a doctor client. Every render goes
 * through setDrugData or setSportData, which call clearData first and then either fill the list
 * sections from WAlarmUtility or put an empty-state error into mLayoutContainer. The same render
 * runs again in onRestart and in the onEventMainThread handlers for EventTypeSync and
 * EventTypeRemind, so the screen follows edits and finished syncs.
 */
package com.alnedex.pd.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.entity.CommonError;
import com.alnedex.pd.event.EventTypeRemind;
import com.alnedex.pd.patient.view.DrugManagementPlanView44;
import com.alnedex.pd.patient.view.DrugManagementPlanView44_;
import com.alnedex.pd.patient.view.SportManagementPlanView44;
import com.alnedex.pd.patient.view.SportManagementPlanView44_;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.remind.content.drug.DrugAlarmContent;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.pd.view.CommonErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class BaseManagementPlanActivity44 extends PDBaseActivity {

    /**
     * Accepted values of the mDrugOrSport extra.
     */
    public final static int MANAGEMENT_DRUG = 1;
    public final static int MANAGEMENT_SPORT = 2;
    @Bean
    WAlarmUtility mAlarmUtility;
    @ViewById
    ViewGroup mLayoutContainer, mLinearSportPlan, mLinearDrugPlan, mLinearInsulinTitle, mLinearInsulin,
            mLinearInsulinInjection, mLinearInsulinInjectionTitle, mLinearOralTitle, mLinearOral;
    @ViewById
    TextView mTextPlanType;
    /**
     * Any value other than MANAGEMENT_DRUG leaves mIsDrug false, so the sport plan is shown.
     */
    @Extra
    int mDrugOrSport;
    /**
     * Set once in initData; every later render and the add row read it to choose drug or sport.
     */
    private boolean mIsDrug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_management_plan44);
    }

    @AfterViews
    void initData() {
        if(mDrugOrSport == MANAGEMENT_DRUG){
            mIsDrug = true;
        }else if(mDrugOrSport == MANAGEMENT_SPORT){
            mIsDrug = false;
        }
        initActionBar();

        if(mIsDrug){
            mActionBar.setNavTitle("用药方案");
            mTextPlanType.setText("添加用药方案");

            setDrugData();
        }else{
            mActionBar.setNavTitle("运动方案");
            mTextPlanType.setText("添加运动方案");

            setSportData();
        }

        // The sync starts after the first render, and its result reaches the screen through the
        // EventTypeSync handler, which renders again.
        if (isPatientClient) {
            SyncService_.getInstance_(activity).syncRemindBGThreadByPatientClient();
        } else {
            // The doctor client syncs the reminders of the patient being viewed, so mPatient is
            // passed; the patient client passes nothing.
            SyncService_.getInstance_(activity).syncRemindBGThreadByDoctorClient(mPatient);
        }
    }



    /**
     * Renders the current mode again once a sync event is delivered.
     */
    public void onEventMainThread(EventTypeSync event) {
        if(mIsDrug){
            setDrugData();
        }else{
            setSportData();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The add row opens the matching editor for mPatient; the sport editor gets mType 1 here,
        // while DrugOrSportRemindActivity opens it with mType 0.
        if (v.getId() == R.id.mEffectRelAddManagement) {
            if(mIsDrug){
                EditDrugPlanActivity_.intent(activity).mPatient(mPatient).start();
            }else{
                EditSportPlanActivity_.intent(activity).mPatient(mPatient).mType(1).start();
            }
        }
    }


    /**
     * 设置用药方案数据与布局
     */
    public void setDrugData() {
        // Clearing first keeps repeated renders from stacking duplicate rows.
        clearData();
        mLinearSportPlan.setVisibility(View.GONE);
        List<Rmd> alarmTimerEntity = mAlarmUtility.getDrugPlanRmd(mPatient);
        if(alarmTimerEntity != null && !alarmTimerEntity.isEmpty()){
            // mLayoutContainer is where the empty-state error goes, so it is hidden when there is
            // data.
            mLayoutContainer.setVisibility(View.GONE);
            addDrugItem(alarmTimerEntity);
        } else {
            CommonError error = new CommonError(R.drawable.icon_error_radio, "啊哦,还没有任何用药方案", "万籁此俱寂，但余钟磬音");
            // On a null or empty list the error view goes into mLayoutContainer instead of any
            // list section.
            CommonErrorView.addErrorView(activity, mLayoutContainer, error);
        }
    }

    /**
     * 设置运动方案数据与布局
     */
    public void setSportData() {
        clearData();
        List<Rmd> alarmTimerEntity = mAlarmUtility.getSportRmd(mPatient);
        if(alarmTimerEntity != null && !alarmTimerEntity.isEmpty()){
            mLayoutContainer.setVisibility(View.GONE);
            addSportItem(alarmTimerEntity);
        } else {
            CommonError error = new CommonError(R.drawable.icon_error_radio, "啊哦,还没有任何运动方案", "万籁此俱寂，但余钟磬音");
            CommonErrorView.addErrorView(activity, mLayoutContainer, error);
        }
    }

    /**
     * 清除数据
     */
    public void clearData() {
        // Hides every section and its title and empties the row containers; mLinearOral,
        // mLinearInsulin and mLinearInsulinInjection keep their visibility here and are shown or
        // hidden later by addDrugItem.
        mLinearSportPlan.setVisibility(View.GONE);
        mLinearDrugPlan.setVisibility(View.GONE);
        mLinearInsulinInjectionTitle.setVisibility(View.GONE);
        mLinearInsulinTitle.setVisibility(View.GONE);
        mLinearOralTitle.setVisibility(View.GONE);

        mLinearOral.removeAllViews();
        mLinearSportPlan.removeAllViews();
        mLinearInsulin.removeAllViews();
        mLinearInsulinInjection.removeAllViews();
    }

    /**
     * 设置运动方案布局显示
     */
    public void addSportItem(List<Rmd> rmds) {

        // Callers pass only non-empty lists; a null list would fail in the loop below.
        if(rmds != null && !rmds.isEmpty()){
            mLinearSportPlan.setVisibility(View.VISIBLE);
        }

        for (Rmd sportPlan : rmds) {
            // One row view per reminder, added in list order.
            SportManagementPlanView44 view = SportManagementPlanView44_.build(activity, mPatient);
            view.setData(sportPlan);
            mLinearSportPlan.addView(view);
        }
    }

    /**
     * 设置用药方案布局显示
     */
    public void addDrugItem(List<Rmd> rmds) {
        // These start empty so the size checks below work when a type has no reminders or rmds is
        // empty.
        List<Rmd> oral = new ArrayList<Rmd>();
        List<Rmd> insulin = new ArrayList<Rmd>();
        List<Rmd> insulinInjection = new ArrayList<Rmd>();

        if(rmds != null && !rmds.isEmpty()){
            mLinearDrugPlan.setVisibility(View.VISIBLE);

            //根据 type 分类
            Map<Integer,List<Rmd>> drugType = new HashMap<Integer, List<Rmd>>();
            for (Rmd child : rmds) {
                // The group comes from the method of the first drug in each reminder's content, so
                // every reminder needs at least one drug.
                TempDrugAlarmContent tempDrugAlarmContent = child.getContent(TempDrugAlarmContent.class);
                DrugAlarmContent drugAlarmContent = tempDrugAlarmContent.drugs.get(0);
                int type = drugAlarmContent.getDrugMethod(activity, mPatient.getTreatPlanId());

                // Gets or creates the list for this type; reminders keep their input order inside
                // it.
                List<Rmd> tempList = drugType.get(type);
                if (tempList == null) {
                    tempList = new ArrayList<Rmd>();
                }
                tempList.add(child);
                drugType.put(type,tempList);
            }
            for (Map.Entry<Integer,List<Rmd>> entry : drugType.entrySet()) {
                int type = entry.getKey();
                List<Rmd> value = entry.getValue();
                // Only types 1, 2 and 3 map to the oral, injection and insulin sections; any other
                // type is dropped. For example methods [1, 3, 1, 5] give two oral rows, one
                // insulin row and nothing for 5.
                switch (type){
                    case 1:
                        oral = value;
                        break;
                    case 2:
                        insulinInjection = value;
                        break;
                    case 3:
                        insulin = value;
                        break;
                }
            }

            // Sections are laid out as oral, insulin, injection no matter what order the HashMap
            // returned the types in.
            if(oral.size()>0){
                mLinearOralTitle.setVisibility(View.VISIBLE);
                mLinearOral.setVisibility(View.VISIBLE);

                for (Rmd plan : oral) {
                    DrugManagementPlanView44 mDrugManagementPlanView = DrugManagementPlanView44_.build(activity, mPatient);
                    mDrugManagementPlanView.setData(plan);
                    mLinearOral.addView(mDrugManagementPlanView);
                }
            }else{
                mLinearOral.setVisibility(View.GONE);
            }
            if(insulin.size()>0){
                mLinearInsulinTitle.setVisibility(View.VISIBLE);
                mLinearInsulin.setVisibility(View.VISIBLE);

                for (Rmd plan : insulin) {
                    DrugManagementPlanView44 mDrugManagementPlanView = DrugManagementPlanView44_.build(activity, mPatient);
                    mDrugManagementPlanView.setData(plan);
                    mLinearInsulin.addView(mDrugManagementPlanView);
                }
            }else{
                mLinearInsulin.setVisibility(View.GONE);
            }
            if(insulinInjection.size()>0){
                mLinearInsulinInjectionTitle.setVisibility(View.VISIBLE);
                mLinearInsulinInjection.setVisibility(View.VISIBLE);

                for (Rmd plan : insulinInjection) {
                    DrugManagementPlanView44 mDrugManagementPlanView = DrugManagementPlanView44_.build(activity, mPatient);
                    mDrugManagementPlanView.setData(plan);
                    mLinearInsulinInjection.addView(mDrugManagementPlanView);
                }
            }else{
                mLinearInsulinInjection.setVisibility(View.GONE);
            }
        }

        // If every reminder had a type outside 1 to 3, the whole drug section is hidden;
        // setDrugData already hid mLayoutContainer, so nothing is shown.
        if(insulinInjection.size()+insulin.size()+oral.size() == 0){
            mLinearDrugPlan.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back, for example from the editor opened by the add row.
        initSportOrDrugData();
    }

    /**
     * A reminder change renders again the same way a sync does.
     */
    public void onEventMainThread(EventTypeRemind event) {
        initSportOrDrugData();
    }

    private void initSportOrDrugData() {
        if(mIsDrug){
            setDrugData();
        }else{
            setSportData();
        }
    }
}
