/*
 * Fills a patient profile screen with height and weight, blood pressure, glycated hemoglobin, exam
 * picture count, sugar control goal, blood sugar data and drug and sport plans, drawing on
 * mPatient and local records. onCreate starts a reminder fetch through the sync service, and
 * onFirstUserVisible loads every section once. When the host is ControlBloodFilesActivity, that
 * load starts as soon as views are built and also requests the server profile, whose reply redraws
 * the header in onSuccess. Clicks open the matching detail screens, and the event handlers reload
 * only the section whose data changed.
 */
package com.evdetec.patient.chat.fragment;

import android.os.Bundle;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.personal.activity.CheckPictureListActivity_;
import com.evdetec.patient.personal.activity.ControlBloodFilesActivity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.bloodsugar.activity.PatientShowRandomListActivity;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.chat.fragment.BasePatientProfileFragment;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.event.EventTypeRemind;
import com.alnedex.pd.patient.activity.ChooseSportPlanActivity_;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.pd.patient.activity.EditDrugPlanActivity_;
import com.alnedex.pd.patient.activity.MyControlBloodGoalActivity_;
import com.alnedex.pd.patient.activity.MyMonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.SportPlanActivity_;
import com.alnedex.pd.patient.activity.SystemMonitorPlanListActivity_;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.event.EventTypeSync;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.py.analysis.activity.HealthAnalysisActivity_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.py.record.more.BloodPressureHWListActivity_;
import com.alnedex.py.record.more.check.activity.HBAListActivity_;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 基本数据
 */
public class PatientProfileFragment extends BasePatientProfileFragment {

    /**
     * Obtained in onCreate and used there to call fetchRmd; its sync completion reaches this
     * fragment as an EventTypeSync.
     */
    SyncService mSyncService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSyncService = SyncService_.getInstance_(activity);
        // The fetch starts before any view exists; when a later sync reports isRmd, the
        // EventTypeSync handler rebuilds the plans from the database.
        mSyncService.fetchRmd(mPatient);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // In this host the first load runs right after the views are built, instead of waiting for
        // the visibility callback.
        if (getActivity() instanceof ControlBloodFilesActivity)
            onFirstUserVisible();
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        if (getActivity() instanceof ControlBloodFilesActivity)
            getUserProfile();

        // The header is drawn from mPatient at once; if getUserProfile was sent, onSuccess redraws
        // it later from the updated local user.
        setPatientProfile(mPatient);
        // 身高/体重数据
        getHWData(false);
        // 血压
        getBp(mPatient.getUserId());
        // 糖化血红蛋白
        getHba(mPatient.getUserId());
        // 检查图片
        getCheckPictureData();
        // 控糖目标
        initMangeTarget();
        // 血糖数据
        getBloodSugarData(mPatient.getUserId());
        // 药物运动计划
        initPlanByDB();

    }

    @Override
    public void onUserVisible() {
        CommonUtility.DebugLog.e("mark", "=================>>>>>onUserVisible");
        super.onUserVisible();
    }

    public void getUserProfile() {
        // Sent as a GET tagged request_2, so its reply is handled by the request_2 branch of
        // onSuccess.
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/patients/fetch_profile",
                params, this, R.id.request_2, false);
    }

    @Override
    public void onSuccess(EventTypeRequest requestResult) {
        super.onSuccess(requestResult);
        switch (requestResult.getTag()) {
            case R.id.request_2:
                // The "domain" object is stored as the local user, and the header is redrawn from
                // that stored entity rather than from mPatient.
                JSONObject userSecret = requestResult.getData().optJSONObject("domain");
                mUserUtility.updateLocalUser(userSecret);
                setPatientProfile(mUserUtility.getUserEntity());
                break;
            default:
                break;
        }
    }

    /**
     * 初始化身高体重数据 dispatchEvent : 是否通知分发事件
     */
    public void getHWData(boolean dispatchEvent) {

        // Values on mPatient are used only when both are non-zero and no refresh was forced. For
        // example, height 170 with weight 0, or dispatchEvent true, falls through to the WH
        // records.
        if (mPatient.getCurrentHeight() != 0 && mPatient.getCurrentWeight() != 0
                && !dispatchEvent) {
            setHW(mPatient.getCurrentHeight(), mPatient.getCurrentWeight());
        } else {
            List<Rcd> rcds = mRecordUtility.getAllDataByType(RecordType.WH.intVal());

            if (!rcds.isEmpty()) {
                // 只取第一条数据展示即可
                HWContent content = rcds.get(0).getContent(HWContent.class);

                float height = content.getHeight();
                float weight = content.getWeight();
                // An empty record list, or a first record with zero height or weight, leaves the
                // section as it was.
                if (height != 0 && weight != 0) {
                    setHW(height, weight);
                }
            }
        }
    }

    //初始化检查数据
    public void getCheckPictureData() {
        List<Rcd> rcds = mRecordUtility.getAllDataByType(RecordType.EXAM.intVal());

        // Adds up the pictures on every exam record. Records holding 2, 0 and 5 pictures show 7,
        // and an empty list shows 0.
        int count = 0;
        for (Rcd rcd : rcds) {
            count += rcd.getPicturesCount();
        }

        setCheckPictureCount(count);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Most branches open a screen and log an ActionInfo with a fixed action number. The health
        // analysis and relative_day branches log nothing.
        switch (view.getId()) {
            case R.id.effectLayoutHW:
                BloodPressureHWListActivity_.intent(activity).isPreview(true).mRecordType(RecordType.WH.intVal()).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1001", 279));
                break;
            case R.id.effectLayoutCheck:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1001", 280));

                CheckPictureListActivity_.intent(activity).isPreview(true).start();
                break;
            case R.id.effectLayout_drug:
                // If drug plans are already loaded, the plan viewer opens; if the list is null or
                // empty, the editor opens instead.
                if (null != mDrugPlans && !mDrugPlans.isEmpty()) {
                    DrugPlanActivity_.intent(activity).start();
                } else {
                    EditDrugPlanActivity_.intent(activity).start();
                }
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1001", 379));
                break;
            case R.id.effectLayout_sport:
                // At age 6 or over, the viewer needs existing sport plans; with none, the chooser
                // opens with mType 1. Below 6, the viewer always opens.
                if (mPatient.getAge() >= 6) {//6岁以上还是SportPlanActivity
                    if (null != mSportPlans && !mSportPlans.isEmpty()) {
                        SportPlanActivity_.intent(activity).start();
                    } else {
                        ChooseSportPlanActivity_.intent(activity).mType(1).start();
                    }
                } else {//6岁以下直接进入SportPlanActivity
                    SportPlanActivity_.intent(getContext()).start();
                }

                WApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1001", 380));
                break;
            case R.id.effectLayout_blood_goal:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1001", 207));
                MyControlBloodGoalActivity_.intent(activity).start();
                break;
            case R.id.effectLayout_monitoring_plan:
                // 0 表示尚未设置监测方案
                if (0 == mPatient.getMonitorPlanId())
                    SystemMonitorPlanListActivity_.intent(activity).mPatient(mPatient).start();
                else
                    MyMonitoringPlanActivity_.intent(activity).mPatient(mPatient).start();

                WApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1001", 208));
                break;
            case R.id.view_health_analysis:
                HealthAnalysisActivity_.intent(activity).start();
                break;
            case R.id.effectLayout_blood_sugar_chart_main:
                BloodSugarChartMainActivity_.intent(activity).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1001", 54));
                break;
            case R.id.effectLayoutBP:
                BloodPressureHWListActivity_.intent(activity).isPreview(true).mRecordType(RecordType.BLDPRESSURE.intVal()).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1001", 281));
                break;
            case R.id.effectLayoutHba:
                HBAListActivity_.intent(activity).isPreview(true).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10041", "1001", 282));
                break;
            case R.id.relative_day:
                // The clicked row must carry an ArrayList of Rcd under tag_obj1; it is passed
                // together with mManageGoalEntity to the list page.
                ArrayList<Rcd> rcds = (ArrayList<Rcd>) view.getTag(R.id.tag_obj1);
                PatientShowRandomListActivity.go2Page(activity, rcds, mManageGoalEntity);
                break;
        }
    }

    /**
     * Matches the event tag against record types so that only the affected section reloads. WH
     * passes true, so the records are read even when mPatient already holds height and weight.
     */
    public void onEventMainThread(EventTypeRecord eventType) {
        final int tag = eventType.getTag();
        if (tag == RecordType.BLOOD.intVal()) {
            getBloodSugarData(mPatient.getUserId());
        } else if (tag == RecordType.WH.intVal()) {
            // 身高体重
            getHWData(true);
        } else if (tag == RecordType.EXAM.intVal()) {
            // 检查图片
            getCheckPictureData();
        } else if (tag == RecordType.BLDPRESSURE.intVal()) {
            // 血压
            getBp(mPatient.getUserId());
        } else if (tag == RecordType.HBA.intVal()) {
            // 糖化血红蛋白
            getHba(mPatient.getUserId());
        }
    }

    public void onEventMainThread(EventTypeUpdatePatientInfo event) {
        // mPatient is replaced only when the event carries a patient. The height and weight are
        // then reread from the records, not from mPatient.
        if (!CommonUtility.Utility.isNull(event.mPatient))
            mPatient = event.mPatient;
        setPatientProfile(mPatient);
        getHWData(true);
    }

    // 接受智能提醒修改提示的本地Event
    public void onEventMainThread(EventTypeRemind eventTypeRemind) {
        initPlanByDB();
    }

    // 接受同步完成的Event
    public void onEventMainThread(EventTypeSync eventTypeSync) {
        // Syncs that do not report isRmd leave the plans untouched.
        if (eventTypeSync.isRmd()) {
            initPlanByDB();
        }
    }
}
