package com.alnedex.pd.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.check.HBAContent;
import com.alnedex.pd.record.content.pressure.BloodPressureContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.pd.record.utility.RecordUtility_;
import com.alnedex.pd.record.utility.WAlarmUtility_;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

/**
 * The patient's profile page (基本数据): who the patient is and the diabetes profile rows, height
 * and weight, blood pressure, HbA1c, the exam pictures, the blood sugar goal, the monitoring,
 * drug and sport plans, the health analysis and blood sugar chart entries, and the blood sugar of
 * the last days (a row per day, id relative_day, carrying its records under tag_obj1). The rows
 * report taps to onClick (the subclass opens their screens). The records are the device's.
 * <p>
 * The data is shown when the page is first visible (onFirstUserVisible, from a pager's visibility
 * hint; a screen showing the page itself calls it); onUserVisible / onUserInvisible follow. The
 * page works also when created without AndroidAnnotations (e.g. named in a layout): its helpers
 * are then taken at creation.
 */
@EFragment
public abstract class BasePatientProfileFragment extends PDBaseFragment {

    /** Days of blood sugar shown. */
    private static final int BLOOD_SUGAR_DAYS = 7;

    public RecordUtility mRecordUtility;
    /** The patient's drug and sport plans (reminders), read by initPlanByDB. */
    public List<Rmd> mDrugPlans, mSportPlans;

    private View mRootView;
    private boolean isHintSet;
    private boolean isFirstVisibleDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mUserUtility == null) {
            mUserUtility = UserUtility_.getInstance_(getActivity());
            mManageGoalUtility = ManageGoalUtility_.getInstance_(getActivity());
            mRequestInterceptor = RequestInterceptor_.getInstance_(getActivity());
            mApiProcess = ApiProcess_.getInstance_(getActivity());
            mNetManager = NetManager_.getInstance_(getActivity());
            initUserEntity();
        }
        mRecordUtility = RecordUtility_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_pd_patient_profile, container, false);
        initViews(mRootView);
        return mRootView;
    }

    /** Finds the page's rows and sends their taps to onClick. */
    public void initViews(View rootView) {
        int[] rows = {R.id.effectLayoutHW, R.id.effectLayoutCheck, R.id.effectLayout_drug, R.id.effectLayout_sport,
                R.id.effectLayout_blood_goal, R.id.effectLayout_monitoring_plan, R.id.view_health_analysis,
                R.id.effectLayout_blood_sugar_chart_main, R.id.effectLayoutBP, R.id.effectLayoutHba};
        for (int row : rows) {
            rootView.findViewById(row).setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isHintSet && getUserVisibleHint() && !isFirstVisibleDone) {
            onFirstUserVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isHintSet = true;
        if (mRootView == null || getActivity() == null) {
            return;
        }
        if (!isVisibleToUser) {
            onUserInvisible();
        } else if (!isFirstVisibleDone) {
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    /** The page is visible for the first time: the subclass loads and shows its data. */
    public void onFirstUserVisible() {
        isFirstVisibleDone = true;
    }

    /** The page is visible again. */
    public void onUserVisible() {
    }

    /** The page went out of sight. */
    protected void onUserInvisible() {
    }

    private TextView text(int id) {
        return (TextView) mRootView.findViewById(id);
    }

    /** Shows who the patient is and the patient's diabetes profile. */
    public void setPatientProfile(Patient patient) {
        if (patient == null) {
            return;
        }
        ((ImageLoaderView) mRootView.findViewById(R.id.mImagePatientAvatar)).loadImage(patient.avatar, patient.getDefaultAvatar());
        text(R.id.mTextPatientName).setText(CommonUtility.Utility.isNull(patient.realName) ? patient.name : patient.realName);
        StringBuilder info = new StringBuilder();
        if (patient.gender == 1 || patient.gender == 2) {
            info.append(getString(patient.gender == 1 ? R.string.pd_chat_male : R.string.pd_chat_female)).append("  ");
        }
        if (patient.getAge() > 0) {
            info.append(getString(R.string.pd_chat_age, patient.getAge())).append("  ");
        }
        info.append(patient.getDiabetesType(activity));
        text(R.id.mTextPatientInfo).setText(info.toString().trim());
        UpdateUserInfoBaseActivity.showProfile(activity, mRootView, patient);
    }

    /** Shows the height (cm), the weight (kg) and their BMI. */
    public void setHW(float height, float weight) {
        String hw = getString(R.string.pd_chat_hw, formatNumber(height), formatNumber(weight));
        if (height > 0) {
            float meter = height / 100f;
            hw += getString(R.string.pd_chat_bmi, String.format("%.1f", weight / (meter * meter)));
        }
        text(R.id.mTextHW).setText(hw);
    }

    private static String formatNumber(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    /** Shows the latest blood pressure. */
    public void getBp(long patientId) {
        List<Rcd> rcds = mRecordUtility.getAllDataByType(RecordType.BLDPRESSURE.intVal());
        if (rcds.isEmpty()) {
            text(R.id.mTextBP).setText(R.string.pd_chat_no_data);
        } else {
            BloodPressureContent content = rcds.get(0).getContent(BloodPressureContent.class);
            text(R.id.mTextBP).setText(getString(R.string.pd_chat_bp, content.getHBp(), content.getLBp()));
        }
    }

    /** Shows the latest HbA1c. */
    public void getHba(long patientId) {
        List<Rcd> rcds = mRecordUtility.getAllDataByType(RecordType.HBA.intVal());
        if (rcds.isEmpty()) {
            text(R.id.mTextHba).setText(R.string.pd_chat_no_data);
        } else {
            text(R.id.mTextHba).setText(rcds.get(0).getContent(HBAContent.class).hba1c + "%");
        }
    }

    /** Shows how many exam pictures there are. */
    public void setCheckPictureCount(int count) {
        text(R.id.mTextCheckCount).setText(getString(R.string.pd_chat_picture_count, count));
    }

    /** Shows the blood sugar goal. */
    public void initMangeTarget() {
        mManageGoalEntity = mManageGoalUtility.getManageGoalEntity();
        text(R.id.mTextBloodGoal).setText(getString(R.string.pd_chat_blood_goal, mManageGoalEntity.glucopenia_low,
                mManageGoalEntity.FBG_high, mManageGoalEntity.NFBG_high));
    }

    /**
     * Shows the blood sugar of the last days that have some: a row per day with its values, which
     * carries the day's records (tag_obj1) and reports its tap to onClick.
     */
    public void getBloodSugarData(long patientId) {
        Map<String, ArrayList<Rcd>> days = new LinkedHashMap<String, ArrayList<Rcd>>();
        for (Rcd rcd : mRecordUtility.getAllDataByType(RecordType.BLOOD.intVal())) {
            String day = new DateTime(rcd.getActionTime()).toString("yyyy-MM-dd");
            if (!days.containsKey(day)) {
                if (days.size() == BLOOD_SUGAR_DAYS) {
                    break;
                }
                days.put(day, new ArrayList<Rcd>());
            }
            days.get(day).add(rcd);
        }
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.mLayoutBloodSugarDays);
        container.removeAllViews();
        for (Map.Entry<String, ArrayList<Rcd>> entry : days.entrySet()) {
            View row = LayoutInflater.from(activity).inflate(R.layout.item_pd_blood_sugar_day, container, false);
            row.setId(R.id.relative_day);
            row.setTag(R.id.tag_obj1, entry.getValue());
            row.setOnClickListener(this);
            ((TextView) row.findViewById(R.id.mTextBloodSugarDay)).setText(entry.getKey());
            StringBuilder values = new StringBuilder();
            for (int i = entry.getValue().size() - 1; i >= 0; i--) {
                values.append(entry.getValue().get(i).getContent(BloodSugarContent.class).getBldsugarValue()).append("  ");
            }
            ((TextView) row.findViewById(R.id.mTextBloodSugarValues)).setText(values.toString().trim());
            container.addView(row);
        }
        text(R.id.mTextBloodSugarEmpty).setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Reads the drug and sport plans (the stored reminders) and shows them and the monitoring plan. */
    public void initPlanByDB() {
        mDrugPlans = WAlarmUtility_.getInstance_(activity).getDrugPlanRmd(mPatient);
        mSportPlans = WAlarmUtility_.getInstance_(activity).getSportRmd(mPatient);
        text(R.id.mTextDrugPlan).setText(mDrugPlans == null || mDrugPlans.isEmpty()
                ? getString(R.string.pd_chat_not_set) : getString(R.string.pd_chat_plan_count, mDrugPlans.size()));
        text(R.id.mTextSportPlan).setText(mSportPlans == null || mSportPlans.isEmpty()
                ? getString(R.string.pd_chat_not_set) : getString(R.string.pd_chat_plan_count, mSportPlans.size()));
        text(R.id.mTextMonitoringPlan).setText(mPatient.getMonitorPlanId() > 0 ? R.string.pd_chat_set : R.string.pd_chat_not_set);
    }
}
