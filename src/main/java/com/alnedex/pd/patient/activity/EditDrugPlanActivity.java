/*
 * Builds one drug reminder from two things: the chosen Medicine (mDrug), and the time and dose
 * rows, which are held only as child views of mLayoutDrugMoments. fillRmd reads those views back,
 * so the rows themselves are the edited state. The drug comes from DrugTypeActivity as an
 * EventTypeDrug through onEvent, which accepts it only while isChoosingDrug is set. When editing,
 * initDrugViews rebuilds the drug and its rows from the first drug of mRmd's TempDrugAlarmContent.
 * fillRmd checks the input, sorts the times, writes the Gson JSON and the type, and resetAlarm
 * then schedules the drug alarms again.
 */
package com.alnedex.pd.patient.activity;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.drug.activity.DrugTypeActivity_;
import com.alnedex.pd.drug.event.EventTypeDrug;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.remind.content.drug.DrugAlarmContent;
import com.alnedex.pd.remind.content.drug.DrugUseMomentAlarmContent;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Adds or changes one drug reminder of the plan (mRmd, or a new one): the drug (picked on the drug
 * list), the times it is taken with the dose of each (up to 6), and the days, alarm and note of
 * BaseEditPlanActivity. It is stored as a drug or, for an insulin, an insulin reminder whose
 * content is a TempDrugAlarmContent of that one drug.
 */
@EActivity(R.layout.activity_pd_edit_drug_plan)
public class EditDrugPlanActivity extends BaseEditPlanActivity {

    /** Most times a day. */
    private static final int MAX_MOMENTS = 6;
    /** The time given to each new row, by its position (the last one for the rest). */
    private static final String[] MOMENTS = {"08:00", "12:30", "18:00", "21:00"};

    /**
     * The drug row; its right text shows the drug name or a prompt to choose one.
     */
    @ViewById
    ItemLayout mItemLayoutDrug;
    /**
     * Holds one inflated row per time; adding or removing a row here changes what is saved.
     */
    @ViewById
    LinearLayout mLayoutDrugMoments;

    private Medicine mDrug;
    /** The drug list was opened from here: its choice is for this screen. */
    private boolean isChoosingDrug;

    @Override
    public String getPlanTitle() {
        return getString(R.string.pd_patient_drug_plan);
    }

    @AfterViews
    void initDrugViews() {
        mItemLayoutDrug.getTextLeft1().setText(R.string.pd_patient_drug);
        if (mRmd != null) {
            // Only drugs.get(0) is read, so a stored reminder must hold at least one drug. fillRmd
            // always writes exactly one.
            DrugAlarmContent drugAlarmContent = mRmd.getContent(TempDrugAlarmContent.class).drugs.get(0);
            // A drug outside the list is rebuilt from its alias and category. Any other drug is
            // resolved through getMedicine.
            if (drugAlarmContent.isOther()) {
                mDrug = new Medicine();
                // The category stays 0 when drug_type is empty or not a whole number. For example,
                // "3" gives 3 and "abc" gives 0.
                int category = 0;
                if (!TextUtils.isEmpty(drugAlarmContent.drug_type)) {
                    try {
                        category = Integer.parseInt(drugAlarmContent.drug_type);
                    } catch (NumberFormatException e) {
                        // No category stored.
                    }
                }
                mDrug.setOther(drugAlarmContent.alias, category);
            } else {
                mDrug = drugAlarmContent.getMedicine(activity);
            }
            // One row per stored time, in stored order, which fillRmd sorted when it saved them.
            for (DrugUseMomentAlarmContent moment : drugAlarmContent.drug_doses) {
                addMomentView(moment);
            }
        }
        // This also runs for a new reminder, so the drug row shows the "please choose" prompt.
        showDrug();
    }

    private void showDrug() {
        mItemLayoutDrug.getTextRight2().setText(mDrug == null ? getString(R.string.pd_patient_please_choose) : mDrug.getName());
        // Rows can exist before a drug is chosen, with an empty unit. Every row's unit is
        // refreshed here whenever the drug changes.
        for (int i = 0; i < mLayoutDrugMoments.getChildCount(); i++) {
            ((TextView) mLayoutDrugMoments.getChildAt(i).findViewById(R.id.mTextMomentUnit)).setText(getUnit());
        }
    }

    /**
     * Returns "" rather than null, so a missing drug or unit shows as blank text.
     */
    private String getUnit() {
        return mDrug == null || mDrug.getUnit() == null ? "" : mDrug.getUnit();
    }

    @Click(R.id.mItemLayoutDrug)
    void onDrugClick() {
        // Set before the drug list opens, so an EventTypeDrug that was not requested from here is
        // ignored.
        isChoosingDrug = true;
        DrugTypeActivity_.intent(activity).start();
    }

    /** The drug picked on the drug list. */
    public void onEvent(EventTypeDrug event) {
        // Ignores events while no choice is pending and objects that are not a Medicine. The flag
        // is cleared after the first accepted drug, so later events do not replace it.
        if (!isChoosingDrug || !(event.getObject() instanceof Medicine)) {
            return;
        }
        isChoosingDrug = false;
        mDrug = (Medicine) event.getObject();
        showDrug();
        // The first choice of a drug with no rows adds one row, filled with that drug's default
        // dose.
        if (mLayoutDrugMoments.getChildCount() == 0) {
            onAddMomentClick();
        }
    }

    @Click(R.id.mEffectLayoutAdd)
    void onAddMomentClick() {
        int count = mLayoutDrugMoments.getChildCount();
        // With 6 rows already, a tip is shown and no row is added.
        if (count >= MAX_MOMENTS) {
            CommonUtility.DialogUtility.tip(activity, getString(R.string.pd_patient_most_moments, MAX_MOMENTS));
            return;
        }
        DrugUseMomentAlarmContent moment = new DrugUseMomentAlarmContent();
        // The row's position picks the time. A count of 0 gives "08:00", 1 gives "12:30", and 3, 4
        // or 5 all give "21:00" through min(count, 3).
        moment.setMoment(MOMENTS[Math.min(count, MOMENTS.length - 1)]);
        // The dose is copied only when the drug has a non-empty default dose. Otherwise the new
        // moment keeps its own dose.
        if (mDrug != null && !TextUtils.isEmpty(mDrug.getDrugDose())) {
            moment.setDrugDose(mDrug.getDrugDose());
        }
        addMomentView(moment);
    }

    /** A row of one time and its dose: the time opens a time picker, the cross removes the row. */
    private void addMomentView(DrugUseMomentAlarmContent moment) {
        final View row = getLayoutInflater().inflate(R.layout.item_pd_drug_moment, mLayoutDrugMoments, false);
        final TextView textTime = (TextView) row.findViewById(R.id.mTextMomentTime);
        textTime.setText(moment.getMoment());
        ((EditText) row.findViewById(R.id.mEditMomentDose)).setText(moment.getDrugDose());
        ((TextView) row.findViewById(R.id.mTextMomentUnit)).setText(getUnit());
        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects "HH:mm" text, such as the times from MOMENTS or from the picker below,
                // and opens the 24-hour picker at that time.
                String[] time = textTime.getText().toString().split(":");
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-padded, so 7:05 becomes "07:05". The padding keeps the text sort in
                        // fillRmd in time order.
                        textTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
            }
        });
        // Removing the view from its parent also removes the row from what fillRmd reads.
        row.findViewById(R.id.mImageMomentDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
        });
        mLayoutDrugMoments.addView(row);
    }

    @Override
    public boolean fillRmd(Rmd rmd) {
        // A drug is required before any row is checked.
        if (mDrug == null) {
            CommonUtility.DialogUtility.tip(activity, getString(R.string.pd_patient_choose_drug));
            return false;
        }
        List<DrugUseMomentAlarmContent> moments = new ArrayList<DrugUseMomentAlarmContent>();
        // Each row becomes one moment, read in view order.
        for (int i = 0; i < mLayoutDrugMoments.getChildCount(); i++) {
            View row = mLayoutDrugMoments.getChildAt(i);
            DrugUseMomentAlarmContent moment = new DrugUseMomentAlarmContent();
            moment.setMoment(((TextView) row.findViewById(R.id.mTextMomentTime)).getText().toString());
            String dose = CommonUtility.UIUtility.getText((EditText) row.findViewById(R.id.mEditMomentDose));
            try {
                // The dose must parse as a float above 0: "0.5" passes, while "0", "-1", "" and
                // "abc" fail. A single bad row stops the whole save with a tip.
                if (Float.parseFloat(dose) <= 0) {
                    throw new NumberFormatException(dose);
                }
            } catch (NumberFormatException e) {
                CommonUtility.DialogUtility.tip(activity, getString(R.string.pd_patient_input_dose));
                return false;
            }
            moment.setDrugDose(dose);
            moments.add(moment);
        }
        // Every row was removed, so there is no time to remind at.
        if (moments.isEmpty()) {
            CommonUtility.DialogUtility.tip(activity, getString(R.string.pd_patient_add_moment));
            return false;
        }
        // Compares the text lexically. This matches clock order because the times are zero-padded
        // "HH:mm": "08:00" < "12:30" < "21:00".
        Collections.sort(moments, new Comparator<DrugUseMomentAlarmContent>() {
            @Override
            public int compare(DrugUseMomentAlarmContent a, DrugUseMomentAlarmContent b) {
                return a.getMoment().compareTo(b.getMoment());
            }
        });
        DrugAlarmContent drugAlarmContent = new DrugAlarmContent();
        drugAlarmContent.drug_id = String.valueOf(mDrug.getId());
        // null when the drug has no category, otherwise the number as text, which initDrugViews
        // parses back.
        drugAlarmContent.drug_type = mDrug.getCategory() == null ? null : String.valueOf(mDrug.getCategory());
        if (mDrug.isOther()) {
            drugAlarmContent.alias = mDrug.getName();
        }
        // drug_dose takes the dose of the earliest time, because the sort has already run.
        drugAlarmContent.drug_doses.addAll(moments);
        drugAlarmContent.drug_dose = moments.get(0).getDrugDose();
        TempDrugAlarmContent content = new TempDrugAlarmContent();
        content.drugs.add(drugAlarmContent);

        // An insulin-category drug is stored as an INSULIN reminder, any other as DRUG. The
        // moments come from drugAlarmContent.getMoments.
        rmd.setType((mDrug.isInsulinCategory(activity) ? RecordType.INSULIN : RecordType.DRUG).stringVal());
        rmd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
        rmd.setMoments(drugAlarmContent.getMoments());
        return true;
    }

    @Override
    public void resetAlarm() {
        // Called after a save so the drug plan's alarms are set again from the stored reminders.
        mAlarmUtility.resetDrugPlanNewThread();
    }
}
