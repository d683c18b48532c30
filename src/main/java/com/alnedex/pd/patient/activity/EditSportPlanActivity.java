/*
 * Edits one exercise reminder, held as a SportContent (mSportContent) plus a time text (mMoment).
 * It starts from mRmd's content and moments, or from a new SportContent filled from mSport. An
 * empty time or duration then takes 18:00 or 30 minutes. The exercise comes back from
 * SportLibraryActivity as a result, the time from a time picker and the minutes from a number
 * dialog; each change updates the fields and redraws through showSport. fillRmd requires an
 * exercise and writes the EXERCISE type, the Gson JSON content and the time. resetAlarm then
 * schedules the sport alarms again.
 */
package com.alnedex.pd.patient.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TimePicker;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.Sport;
import com.alnedex.pd.record.activity.SportLibraryActivity;
import com.alnedex.pd.record.activity.SportLibraryActivity_;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * Adds or changes one exercise reminder of the plan (mRmd, or a new one): the exercise (picked in
 * the sport library), the time, how many minutes, and the days, alarm and note of
 * BaseEditPlanActivity. mType says where it was opened: 0 the exercise reminders, 1 the sport
 * plan (the title follows).
 */
@EActivity(R.layout.activity_pd_edit_sport_plan)
public class EditSportPlanActivity extends BaseEditPlanActivity {

    /**
     * The request code that onSportResult listens for.
     */
    private static final int REQUEST_CODE_SPORT = 0;
    private static final String DEFAULT_TIME = "18:00";
    private static final String DEFAULT_DURATION = "30";

    @Extra
    int mType;
    /** The exercise of a new reminder, chosen before (ChooseSportPlanActivity). */
    @Extra
    Sport mSport;

    /**
     * The three rows for the exercise, its time and its minutes; showSport fills their right
     * texts.
     */
    @ViewById
    ItemLayout mItemLayoutSport, mItemLayoutSportTime, mItemLayoutSportDuration;

    /** What is edited; starts from mRmd's content. */
    private SportContent mSportContent;
    private String mMoment;

    @Override
    public String getPlanTitle() {
        return getString(mType == 0 ? R.string.pd_patient_sport_remind : R.string.pd_patient_sport_plan);
    }

    @AfterViews
    void initSportViews() {
        mItemLayoutSport.getTextLeft1().setText(R.string.pd_patient_sport);
        mItemLayoutSportTime.getTextLeft1().setText(R.string.pd_patient_sport_time);
        mItemLayoutSportDuration.getTextLeft1().setText(R.string.pd_patient_sport_duration);
        // An existing reminder keeps its own content and time, and mSport is not used.
        if (mRmd != null) {
            mSportContent = mRmd.getContent(SportContent.class);
            mMoment = mRmd.getMoments();
        } else {
            mSportContent = new SportContent();
            // With no mSport, a new reminder has no exercise, so the prompt shows and fillRmd
            // refuses to save until one is picked.
            if (mSport != null) {
                setSport(mSport);
            }
        }
        // Runs after both branches, so a stored reminder with an empty time or duration also gets
        // the defaults.
        if (TextUtils.isEmpty(mMoment)) {
            mMoment = DEFAULT_TIME;
        }
        if (TextUtils.isEmpty(mSportContent.exercise_duration)) {
            mSportContent.exercise_duration = DEFAULT_DURATION;
        }
        showSport();
    }

    private void showSport() {
        mItemLayoutSport.getTextRight2().setText(TextUtils.isEmpty(mSportContent.exercise_name)
                ? getString(R.string.pd_patient_please_choose) : mSportContent.exercise_name);
        mItemLayoutSportTime.getTextRight2().setText(mMoment);
        // The duration is inserted into the pd_patient_minutes format, for example "30".
        mItemLayoutSportDuration.getTextRight2().setText(getString(R.string.pd_patient_minutes, mSportContent.exercise_duration));
    }

    @Click(R.id.mItemLayoutSport)
    void onSportClick() {
        SportLibraryActivity_.intent(activity).startForResult(REQUEST_CODE_SPORT);
    }

    @OnActivityResult(REQUEST_CODE_SPORT)
    void onSportResult(int resultCode, Intent data) {
        // Only RESULT_SPORT with a Sport extra counts. A cancel or any other result leaves the
        // exercise as it was.
        if (resultCode == SportLibraryActivity.RESULT_SPORT && data != null
                && data.getSerializableExtra(SportLibraryActivity.IDENTITY_KEY) instanceof Sport) {
            setSport((Sport) data.getSerializableExtra(SportLibraryActivity.IDENTITY_KEY));
            showSport();
        }
    }

    /**
     * Copies only name, type, level and type name, so the duration and other content fields stay
     * the same when the exercise changes.
     */
    private void setSport(Sport sport) {
        mSportContent.exercise_name = sport.getName();
        mSportContent.exercise_type = sport.getExercise_type();
        mSportContent.exercise_level = sport.getExercise_level();
        mSportContent.type_name = sport.getType_name();
    }

    @Click(R.id.mItemLayoutSportTime)
    void onTimeClick() {
        // Expects "HH:mm", as written by the default or by the picker below.
        String[] time = mMoment.split(":");
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-padded, so 6:05 becomes "06:05".
                mMoment = String.format("%02d:%02d", hourOfDay, minute);
                showSport();
            }
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
    }

    @Click(R.id.mItemLayoutSportDuration)
    void onDurationClick() {
        final EditText editText = new EditText(activity);
        // A number keyboard, so no sign or decimal point can be typed.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(mSportContent.exercise_duration);
        new AlertDialog.Builder(activity).setTitle(R.string.pd_patient_sport_duration).setView(editText)
                .setNegativeButton(R.string.pd_patient_cancel, null)
                .setPositiveButton(R.string.pd_patient_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String minutes = CommonUtility.UIUtility.getText(editText);
                        try {
                            // A whole number above 0 is required. "45" passes, while "0", "" and a
                            // value too large for an int show a toast, close the dialog and keep
                            // the old minutes.
                            if (Integer.parseInt(minutes) <= 0) {
                                throw new NumberFormatException(minutes);
                            }
                        } catch (NumberFormatException e) {
                            CommonUtility.UIUtility.toast(activity, R.string.pd_patient_input_number);
                            return;
                        }
                        // Parsed again and written back as text, so leading zeros drop: "045"
                        // becomes "45".
                        mSportContent.exercise_duration = String.valueOf(Integer.parseInt(minutes));
                        showSport();
                    }
                }).show();
    }

    @Override
    public boolean fillRmd(Rmd rmd) {
        // Only the exercise can be missing, since the time and duration always have defaults.
        if (TextUtils.isEmpty(mSportContent.exercise_name)) {
            CommonUtility.DialogUtility.tip(activity, getString(R.string.pd_patient_choose_sport));
            return false;
        }
        rmd.setType(RecordType.EXERCISE.stringVal());
        rmd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(mSportContent));
        // The reminder has a single time, stored as mMoment.
        rmd.setMoments(mMoment);
        return true;
    }

    @Override
    public void resetAlarm() {
        // Called after a save so the sport plan's alarms are set again.
        mAlarmUtility.resetSportPlanNewThread();
    }
}
