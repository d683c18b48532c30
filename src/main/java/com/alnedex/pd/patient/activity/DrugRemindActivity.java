package com.alnedex.pd.patient.activity;

import org.androidannotations.annotations.EActivity;

/**
 * The drug reminders (用药提醒) of the health alarm clock: each with its switch, a tap to change it,
 * a long press to delete it, and a button to add one.
 */
@EActivity
public class DrugRemindActivity extends DrugOrSportRemindActivity {

    {
        mDrugOrSport = REMIND_DRUG;
    }
}
