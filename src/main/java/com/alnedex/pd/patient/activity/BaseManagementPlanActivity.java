/*
 * Shows and edits a patient's management plan: system drug plans, the patient's own drug plans,
 * exercise settings and management style. Each resume refills the rows from mPatient. Clicks open
 * pickers, and the values they return go to updateUserInfo on the patient client or to
 * updatePatientInfo otherwise. Drugs picked elsewhere arrive as an EventTypeDrug and either add a
 * plan view or replace the plan of the view in mCurrentOperatePlanView. Back or the left nav
 * button posts only the changed plan views and closes the screen. Deleting a system plan posts the
 * remaining ID list and removes the view once the server succeeds.
 */
package com.alnedex.pd.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.R;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.constants.PDConstants;
import com.alnedex.pd.db.entity.DrugPlanDao;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.Sport;
import com.alnedex.pd.drug.activity.DrugTypeActivity_;
import com.alnedex.pd.drug.event.EventTypeDrug;
import com.alnedex.pd.i.OnManagementPlanOperationListener;
import com.alnedex.pd.patient.entity.DrugPlan;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.patient.view.DrugManagementPlanView;
import com.alnedex.pd.patient.view.SystemDrugPlanView;
import com.alnedex.pd.record.activity.SportLibraryActivity_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class BaseManagementPlanActivity extends UpdateUserInfoBaseActivity implements ThreeWheelView.OnWheelValueSelectedListener, OnManagementPlanOperationListener {

    @ViewById
    public View mLayoutDrugContainer;
    @ViewById
    public ViewGroup mLayoutDrugProgram;
    @ViewById
    public View mLayoutSystemDrugPlanContainer;
    @ViewById
    public ItemLayout mItemActivity, mItemExerciseFrequency, mItemTheMovementTime;
    @ViewById
    public ItemLayout mItemLayoutManagementStyle;
    @ViewById
    public ViewGroup mLayoutSystemDrugPlan;
    /**
     * System plan IDs taken from mPatient on each initSomeData; getIdStr turns this list into the
     * value sent when a system plan is deleted.
     */
    private List<Long> mSystemDrugPlanIDList;
    /**
     * Field name to update, set by onClick before a wheel opens and read by onValueSelected, so
     * the click must come first.
     */
    private String mChangeKey;
    /**
     * Null means the next picked drug adds a new plan view; otherwise that view's plan is
     * replaced. It is set by setCurrentOperatePlanView and cleared by the add button and after
     * each drug event.
     */
    private DrugManagementPlanView mCurrentOperatePlanView;
    /**
     * Refilled by uploadDrugPlan with the plan of every child view, changed or not.
     */
    private List<DrugPlan> mDrugPlans = new ArrayList<DrugPlan>();
    /**
     * Set when a user drug plan is deleted, so onDestroy broadcasts the updated patient.
     */
    private boolean isOperateDelete;
    private Sport currentSport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_management_plan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, so patient values changed while another screen was
        // open are shown again.
        initSomeData();
        checkDrugPlanStatus();
    }

    @AfterViews
    public void initViews() {
        initActionBar();
        mActionBar.setNavTitle("管理方案");
        ((TextView) findViewById(R.id.mTextAdd)).setText("添加用药");
        findViewById(R.id.mEffectLayoutAdd).setOnClickListener(this);
        findViewById(R.id.textSystemDrugPlan).setOnClickListener(this);
        // The user's own plans are drawn only here; onResume does not redraw them, and
        // onEvent(EventTypeUpdatePatientInfo) handles later changes.
        initDrugManagement(mPatient.drugPlans);
    }

    public void initSomeData() {
        mSystemDrugPlanIDList = mPatient.getSystemDrugPlanList();
        if (mSystemDrugPlanIDList != null && mSystemDrugPlanIDList.size() > 0) {
            mLayoutSystemDrugPlanContainer.setVisibility(View.VISIBLE);
            DrugPlanDao drugPlanDao = mApplication.getDaoSession().getDrugPlanDao();
            // IDs with no local DrugPlan row simply produce no view.
            List<DrugPlan> drugPlans = drugPlanDao.queryBuilder().where(DrugPlanDao.Properties.Id.in(mPatient.getSystemDrugPlanList())).list();
            initSystemDrugPlan(drugPlans);
        } else {
            mLayoutSystemDrugPlanContainer.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mPatient.getExerciseName())) {
            mItemActivity.getTextRight2().setText("请选择");
        } else {
            mItemActivity.getTextRight2().setText(mPatient.getExerciseName());
        }
        // With no positive frequency the text is cleared, but the duration branch below has no
        // else, so a stale duration text stays as it was.
        if (isThanZero(mPatient.exerciseFrequency, mItemExerciseFrequency.getTextRight2())) {
            mItemExerciseFrequency.getTextRight2().setText(mPatient.exerciseFrequency + PDConstants.Units.EXERCISE_UNITS);
        } else {
            mItemExerciseFrequency.getTextRight2().setText(null);
        }
        if (isThanZero(mPatient.exerciseDuration, mItemTheMovementTime.getTextRight2())) {
            mItemTheMovementTime.getTextRight2().setText(mPatient.exerciseDuration + PDConstants.Units.TIME_UNITS);
        }

        // The treat plan ID is the key into the management style dictionary.
        mItemLayoutManagementStyle.getTextRight2().setText(PDConstants.getDict("ID_MANAGEMENT_STYLE").get(mPatient.getTreatPlanId()));// 设置管理方案
    }

    public void checkDrugPlanStatus() {
        // The whole drug section appears only when the treat plan is a drug plan.
        if (mPatient.isTreatPlanDrug()) {
            mLayoutDrugContainer.setVisibility(View.VISIBLE);
        } else {
            mLayoutDrugContainer.setVisibility(View.GONE);
        }
    }

    public void initSystemDrugPlan(List<DrugPlan> drugPlans) {
        // Clearing first keeps repeated onResume calls from stacking duplicate system plan views.
        mLayoutSystemDrugPlan.removeAllViews();
        for (DrugPlan drugPlan : drugPlans) {
            SystemDrugPlanView view = new SystemDrugPlanView(activity);
            view.setDrugPlan(drugPlan);
            view.setOnManagementPlanOperationListener(this);
            mLayoutSystemDrugPlan.addView(view);
        }
    }

    public void initDrugManagement(List<DrugPlan> drugPlans) {
        // Nothing is cleared here, so callers must remove old views first or plans are drawn
        // twice.
        for (DrugPlan drugPlan : drugPlans) {
            addDrugPlanView(drugPlan);
        }
    }

    public void addDrugPlanView(DrugPlan drugPlan) {
        DrugManagementPlanView view = new DrugManagementPlanView(activity);
        view.setDrugPlan(drugPlan);
        view.setOnManagementPlanOperationListener(this);
        mLayoutDrugProgram.addView(view);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.mItemActivity) {
            SportLibraryActivity_.intent(activity).startForResult(0);

        } else if (viewId == R.id.mItemExerciseFrequency) {
            mWheelViewUtility.showWheelViewYMD(activity, "运动频率", mItemExerciseFrequency.getTextRight2(), PDConstants.Units.EXERCISE_UNITS, BaseManagementPlanActivity.this, mWheelViewUtility.mItemExerciseFrequence);
            mChangeKey = "exerciseFrequency";

        } else if (viewId == R.id.mItemTheMovementTime) {
            mWheelViewUtility.showWheelViewYMD(activity, "运动时长", mItemTheMovementTime.getTextRight2(), PDConstants.Units.TIME_UNITS, BaseManagementPlanActivity.this, mWheelViewUtility.mItemExerciseMovementTime);
            mChangeKey = "exerciseDuration";

        } else if (viewId == R.id.mEffectLayoutAdd) {
            // Cleared so the drug picked next is added as a new plan rather than replacing an
            // existing one.
            mCurrentOperatePlanView = null;
            DrugTypeActivity_.intent(activity).start();

        } else if (viewId == R.id.mItemLayoutManagementStyle) {
            ActionInfo actionInfo = new ActionInfo(46, "management_style_entry");
            PDApplication.mReport.saveOnClick(activity, actionInfo);
            ChooseActivity_.intent(activity).mSelectorId(mPatient.getTreatPlanId() + "").changeKey("treatPlanId").mTitle("选择管理方案").mDataId("ID_MANAGEMENT_STYLE").mPatient(mPatient).start();

        } else if (viewId == R.id.ll_nav_left) {
            // The nav button saves the same way as the back key.
            uploadDrugPlan();
        } else if (viewId == R.id.textSystemDrugPlan) {
            // The patient client works on its own plans, so the patient and ID are passed only on
            // the other side.
            if (isPatientClient) {
                SystemMedicationPlanActivity_.intent(activity).start();
            } else {
                SystemMedicationPlanActivity_.intent(activity).mPatient(mPatient).mPatientId(mPatient.getUserId()).start();
            }
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        int tag = event.getTag();
        // request_7 is the tag of the upload in uploadDrugPlan.
        if (R.id.request_7 == tag) {
            CommonUtility.UIUtility.toast(activity, "用药方案更新成功");
            ArrayList<DrugPlan> tempList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), DrugPlan.class);
            // The server's itemList replaces the local plans only when it is non-empty; otherwise
            // the local list is kept.
            if (!CommonUtility.Utility.isNull(tempList) && tempList.size() > 0) {
                mPatient.drugPlans = tempList;
                mUserUtility.updateLocalUser(mPatient);
            }
            finish();
            // Unregistering before the post keeps this closing screen from running its own
            // onEvent(EventTypeUpdatePatientInfo) and redrawing views.
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mPatient));
        }
    }

    @Override
    public void onFail(EventTypeRequest event) {
        super.onFail(event);
        if (R.id.request_7 == event.getTag()) {
            CommonUtility.UIUtility.toast(activity, "保存失败,请稍后重试");
            // The screen closes after a failed save as well as after a successful one.
            finish();
        }
    }

    @Override
    public void onValueSelected(final TextView targetTextView, Object... value) {
        // value[0] must be a numeric string, or parseInt throws. For example, "3" on the frequency
        // row shows "3" plus EXERCISE_UNITS and sends 3 under mChangeKey.
        final String valueString = (String) value[0];
        final int valueInt = Integer.parseInt(valueString);

        if (targetTextView == mItemExerciseFrequency.getTextRight2()) {
            targetTextView.setText(valueString + PDConstants.Units.EXERCISE_UNITS);
        } else if (targetTextView == mItemTheMovementTime.getTextRight2()) {
            targetTextView.setText(valueString + PDConstants.Units.TIME_UNITS);
        }
        if (isPatientClient) {
            updateUserInfo(mChangeKey, valueInt, false);
        } else {
            updatePatientInfo(mChangeKey, valueInt, false);
        }
    }

    @Override
    public void onDelete(final View view, int type) {
        switch (type) {
        // Type 0 is a system plan and type 1 is one of the user's own plans.
        case 0:
            if (!CommonUtility.Utility.isNull(view)) {
                final DrugPlan drugPlan = (DrugPlan) CommonUtility.UIUtility.getObjFromView(view);
                final Long id = Long.valueOf(drugPlan.getId());
                // The ID is taken out only long enough for updateSystemDrugPlans to read getIdStr
                // right away. For [5, 8, 9], deleting 8 sends "5|9" and then puts 8 back at index
                // 1.
                final int index = mSystemDrugPlanIDList.indexOf(id);
                mSystemDrugPlanIDList.remove(id);
                updateSystemDrugPlans(view);
                // The ID stays listed until the server confirms; the success callback drops it.
                if (index >= 0) {
                    mSystemDrugPlanIDList.add(index, id);
                }
            }
            break;
        case 1:
            if (!CommonUtility.Utility.isNull(view)) {
                // User plan deletes change only the view and the local user; nothing is sent to
                // the server here.
                mLayoutDrugProgram.removeView(view);
                mPatient.drugPlans.remove(((DrugManagementPlanView) view).getDrugPlan());
                mUserUtility.updateLocalUser(mPatient);
                ((DrugManagementPlanView) view).setOnManagementPlanOperationListener(null);
                isOperateDelete = true;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Joins the IDs with "|" and drops the trailing bar, so [5, 9] gives "5|9". An empty list
     * gives "0", which the delete callback uses to hide the system plan container.
     */
    public String getIdStr() {
        final StringBuilder sb = new StringBuilder();
        for (Long id : mSystemDrugPlanIDList) {
            sb.append(id).append("|");
        }
        return sb.length() <= 0 ? "0" : sb.deleteCharAt(sb.length() - 1).toString();
    }

    private void updateSystemDrugPlans(final View view) {
        // Captured before the request so the success callback stores exactly the string that was
        // sent.
        final String system = getIdStr();
        Params params = NetUtility.getJSONPostMap();
        params.isJustJson(true);
        JSONObject jsonObject = new JSONObject();
        try {
            // The patient's ID is added only off the patient client, where the request is made on
            // another user's behalf.
            if (!isPatientClient) {
                jsonObject.put("patientUserId", mPatient.getUserId());
            }
            CommonUtility.DebugLog.e("mark", "system:" + system);
            jsonObject.put("system", system);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtility.DebugLog.e("mark", "json:" + jsonObject.toString());
        params.json(jsonObject.toString());
        mRequestInterceptor.requestByHandler("/weitang/public/modify_all_drug_plans", params, false, new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void onSuccess(Object o) {
                CommonUtility.UIUtility.toast(activity, "删除成功");
                // This removal makes the temporary removal in onDelete final once the server has
                // accepted it.
                mSystemDrugPlanIDList.remove(Long.valueOf(((DrugPlan) CommonUtility.UIUtility.getObjFromView(view)).getId()));
                mPatient.setSystemDrugPlans(system);
                if (system.equals("0")) {
                    mLayoutSystemDrugPlanContainer.setVisibility(View.GONE);
                }
                // The local user is saved only on the patient client, where mPatient is the
                // signed-in user.
                if (isPatientClient) {
                    mUserUtility.updateLocalUser(mPatient);
                }
                mLayoutSystemDrugPlan.removeView(view);
            }
        })

        );
    }

    /**
     * Builds a new plan from the picked medicine. Unless the medicine is marked other, its short
     * strength follows the name after a space, so "X" with strength "5mg" becomes "X 5mg".
     */
    public void onEvent(EventTypeDrug event) {
        Medicine drug = (Medicine) event.getObject();
        final DrugPlan drugPlan = new DrugPlan();
        if (drug.isOther()) {
            drugPlan.setDrugName(drug.getName());
        } else {
            drugPlan.setDrugName(new StringBuffer(drug.getName()).append(" ").append(drug.getShortStrength()).toString());
        }
        drugPlan.setDrugUnit(drug.getUnit());
        drugPlan.setUserId(mPatient.getUserId());
        if (CommonUtility.Utility.isNull(mCurrentOperatePlanView)) {
            addDrugPlanView(drugPlan);
        } else {
            mCurrentOperatePlanView.setDrugPlan(drugPlan);
        }

        ActionInfo actionInfo = new ActionInfo(46, "add_drug_record");
        PDApplication.mReport.saveOnClick(activity, actionInfo);

        // Reset so a later pick is added as a new plan unless a view sets itself as current again.
        mCurrentOperatePlanView = null;
    }

    /**
     * super is not called; the screen closes through uploadDrugPlan or the request callbacks.
     */
    @Override
    public void onBackPressed() {
        uploadDrugPlan();
    }

    void uploadDrugPlan() {
        mDrugPlans.clear();
        int childCount = mLayoutDrugProgram.getChildCount();
        List<DrugPlan> drugPlans = new ArrayList<DrugPlan>();
        for (int i = 0; i < childCount; i++) {
            // Every child is cast to DrugManagementPlanView, so only those views may be added to
            // this container.
            DrugManagementPlanView view = (DrugManagementPlanView) mLayoutDrugProgram.getChildAt(i);
            if (view.isChanged()) {
                drugPlans.add(view.getDrugPlan());
            }
            mDrugPlans.add(view.getDrugPlan());
        }
        if (!drugPlans.isEmpty()) {
            Params params = NetUtility.getJSONPostMap();
            params.isJustJson(true);
            // Only the changed plans are serialised with Gson and sent as a bare JSON array.
            params.json(CommonUtility.JSONObjectUtility.GSON.toJson(drugPlans));
            mRequestInterceptor.request(activity, "/weitang/public/add_patient_drug_plans", params, this, R.id.request_7);
        } else {
            // With nothing changed there is no request, so the screen closes at once.
            finish();
        }
    }

    @Override
    public void setCurrentOperatePlanView(DrugManagementPlanView view, int type) {
        switch (type) {
        // Only type 1 marks a view as the target for replacement; other types are ignored.
        case 1:
            mCurrentOperatePlanView = view;
            break;

        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // User plan deletes only touched local data, so other listeners learn of them here.
        if (isOperateDelete) {
            EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mPatient));
        }
    }

    public void onEvent(EventTypeUpdatePatientInfo event) {
        // A null patient in the event keeps the current one but still redraws.
        if (event.mPatient != null) {
            mPatient = event.mPatient;
        }
        // The stored plans are drawn anew; plans picked here and not sent yet stay.
        for (int i = mLayoutDrugProgram.getChildCount() - 1; i >= 0; i--) {
            if (!((DrugManagementPlanView) mLayoutDrugProgram.getChildAt(i)).isChanged()) {
                mLayoutDrugProgram.removeViewAt(i);
            }
        }
        // Stored plans are added after the unsent changed views that stayed.
        initDrugManagement(mPatient.drugPlans);
        initSomeData();
    }

    /**
     * Request code 0 matches the startForResult(0) that opens the sport library.
     */
    @OnActivityResult(0)
    public void onResult(int resultCode, Intent intent) {
        if (!CommonUtility.Utility.isNull(intent)) {
            switch (resultCode) {
            // Only result code 74017 is handled; any other result is ignored.
            case 74017:
                try {
                    currentSport = (Sport) intent.getSerializableExtra("identity_key");
                    mItemActivity.getTextRight2().setText(currentSport.getName());
                    if (isPatientClient) {
                        updateUserInfo("exerciseName", currentSport.getName(), false);
                    } else {
                        updatePatientInfo("exerciseName", currentSport.getName(), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
            }
        }
    }
}
