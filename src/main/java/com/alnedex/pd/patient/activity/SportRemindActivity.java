package com.alnedex.pd.patient.activity;

import org.androidannotations.annotations.EActivity;

/**
 * The exercise reminders (运动提醒) of the health alarm clock: each with its switch, a tap to change
 * it, a long press to delete it, and a button to add one.
 */
@EActivity
public class SportRemindActivity extends DrugOrSportRemindActivity {

    {
        mDrugOrSport = REMIND_SPORT;
    }
}
