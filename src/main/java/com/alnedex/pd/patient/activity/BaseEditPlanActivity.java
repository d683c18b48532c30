package com.alnedex.pd.patient.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.event.EventTypeRemind;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.user.entity.Patient;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * Base of the screens that add or change one reminder of the plan (a drug or an exercise, an Rmd
 * of mPatient): the days it repeats, whether it rings, a note, and the delete button of a
 * reminder that exists (mRmd). Saving ("保存") stores the reminder (State "2": to upload), sends
 * the patient's reminders to the server (Rmd.upload2Server), sets the alarms again and tells the
 * lists (EventTypeRemind, tagged with the reminder's type); the screen then closes with RESULT_OK.
 */
@EActivity
public abstract class BaseEditPlanActivity extends PDBaseActivity {

    /** The days of repeatwk, Monday first. */
    private static final int[] WEEK_DAY_NAMES = {R.string.pd_patient_monday, R.string.pd_patient_tuesday,
            R.string.pd_patient_wednesday, R.string.pd_patient_thursday, R.string.pd_patient_friday,
            R.string.pd_patient_saturday, R.string.pd_patient_sunday};

    @Bean
    public WAlarmUtility mAlarmUtility;

    /** The reminder to change; null to add one. */
    @Extra
    public Rmd mRmd;

    @ViewById
    public LinearLayout mLayoutWeekDays;
    @ViewById
    public UISwitchButton mSwitchRemind;
    @ViewById
    public EditText mEditRemark;
    @ViewById
    public View mBtnDelete;

    private final CheckBox[] mWeekDays = new CheckBox[WEEK_DAY_NAMES.length];

    /** The patient the reminder belongs to, brought by the intent. */
    @Extra
    public void mPatient(Patient mPatient) {
        this.mPatient = mPatient;
    }

    /** The screen's title. */
    public abstract String getPlanTitle();

    /**
     * Puts what the subclass edits into the reminder (type, content, moments); false, after telling
     * the user, when something is missing.
     */
    public abstract boolean fillRmd(Rmd rmd);

    /** Sets this kind of reminder's alarms again. */
    public abstract void resetAlarm();

    @AfterViews
    public void initPlanViews() {
        initActionBar();
        mActionBar.setNavTitle(getPlanTitle());
        mActionBar.setTextNavRight(getString(R.string.pd_patient_save));
        for (int i = 0; i < WEEK_DAY_NAMES.length; i++) {
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(WEEK_DAY_NAMES[i]);
            checkBox.setChecked(mRmd == null || mRmd.isAlarm(i));
            mLayoutWeekDays.addView(checkBox, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            mWeekDays[i] = checkBox;
        }
        if (mRmd == null) {
            mSwitchRemind.setChecked(true);
            mBtnDelete.setVisibility(View.GONE);
        } else {
            mSwitchRemind.setChecked(mRmd.isAlertStatus());
            mEditRemark.setText(mRmd.getNotes());
            mBtnDelete.setVisibility(View.VISIBLE);
        }
    }

    /** The days ticked as repeatwk ("true|false|..."), or null when none is. */
    private String getRepeatWeek() {
        StringBuilder builder = new StringBuilder();
        boolean any = false;
        for (CheckBox checkBox : mWeekDays) {
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append(checkBox.isChecked());
            any |= checkBox.isChecked();
        }
        return any ? builder.toString() : null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_nav_right) {
            save();
        }
    }

    private void save() {
        String repeatWeek = getRepeatWeek();
        if (repeatWeek == null) {
            CommonUtility.DialogUtility.tip(activity, getString(R.string.pd_patient_choose_week));
            return;
        }
        Rmd rmd = mRmd != null ? mRmd : new Rmd();
        if (!fillRmd(rmd)) {
            return;
        }
        String now = String.valueOf(System.currentTimeMillis());
        if (TextUtils.isEmpty(rmd.getUuid())) {
            rmd.setUuid(UUID.randomUUID().toString());
            rmd.setCreate_time(now);
            rmd.setStartDate(String.valueOf(DateTime.now().withTimeAtStartOfDay().getMillis()));
        }
        rmd.setRepeatwk(repeatWeek);
        rmd.setAlertStatus(mSwitchRemind.isChecked() ? "1" : "0");
        rmd.setNotes(CommonUtility.UIUtility.getText(mEditRemark));
        rmd.setUserId(mPatient.getUserIdStr());
        rmd.setDeviceId(CommonUtility.DeviceInfoUtility.getDeviceId(activity));
        rmd.setLastModifyTime(now);
        rmd.setDeleted("1");
        rmd.setState("2");
        mApplication.getDaoSession().getRmdDao().insertOrReplace(rmd);
        Rmd.upload2Server(activity, mPatient);
        onChanged(rmd);
        CommonUtility.UIUtility.toast(activity, R.string.pd_patient_save_success);
        setResult(RESULT_OK);
        finish();
    }

    @Click(R.id.mBtnDelete)
    public void onDeleteClick() {
        final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, getString(R.string.pd_patient_delete_plan));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mRmd.rmdDelete(activity, mPatient);
                onChanged(mRmd);
                finish();
            }
        });
    }

    /** Alarms again and the lists told, after the reminder was saved or deleted. */
    private void onChanged(Rmd rmd) {
        resetAlarm();
        EventTypeRemind event = new EventTypeRemind(rmd);
        try {
            event.setTag(Integer.parseInt(rmd.getType()));
        } catch (NumberFormatException e) {
            // A reminder without a type is told untagged.
        }
        EventBus.getDefault().post(event);
    }
}
