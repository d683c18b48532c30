/*
 * Row for one exercise reminder. The annotation-generated subclass inflates the layout and binds
 * the @ViewById fields, so setData is called after that. The kept reminder and patient are passed
 * to the edit screen on a tap.
 */
package com.alnedex.pd.patient.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.patient.activity.EditSportPlanActivity_;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.user.entity.Patient;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One exercise reminder of the patient's plan: the time it rings, the exercise, how long it
 * lasts (minutes) and its days. A tap opens the reminder's edit screen.
 */
@EViewGroup(R.layout.view_pd_sport_management_plan44)
public class SportManagementPlanView44 extends LinearLayout {

    @ViewById
    TextView mTextSportTime;

    @ViewById
    TextView mTextSportName;

    @ViewById
    TextView mTextSportDuration;

    @ViewById
    TextView mTextSportDays;

    private final Patient mPatient;
    private Rmd mRmd;

    public SportManagementPlanView44(Context context, Patient patient) {
        super(context);
        setOrientation(VERTICAL);
        mPatient = patient;
    }

    public void setData(Rmd rmd) {
        mRmd = rmd;
        // The reminder's stored content is read as SportContent to get the exercise name and
        // duration.
        SportContent content = rmd.getContent(SportContent.class);
        // Times are shown as stored, without the '|' replacement the drug row does.
        mTextSportTime.setText(rmd.getMoments());
        mTextSportName.setText(content.exercise_name);
        // The duration fills the minutes format string, e.g. 30 is put into pd_view_minutes.
        mTextSportDuration.setText(getResources().getString(R.string.pd_view_minutes, content.exercise_duration));
        mTextSportDays.setText(rmd.getWeekDays());
    }

    @Click(R.id.mLayoutSportPlan)
    void onPlanClick() {
        // Opens the edit screen with this row's reminder and the patient given at construction.
        EditSportPlanActivity_.intent(getContext()).mRmd(mRmd).mPatient(mPatient).start();
    }
}
