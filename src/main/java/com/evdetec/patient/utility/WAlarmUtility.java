/*
 * Schedules and cancels the app's alarms through AlarmUtility: a daily sport tip at 18:05, a daily
 * sport data upload just after midnight, and one-shot drug-use alarms for the rest of today's
 * reminder moments. Sport alarms use fixed request codes, while each drug alarm gets a random code
 * that is kept in a list and mirrored to shared preferences as a comma-joined string, so
 * cancelDrugUseAlarm can still cancel them after a process restart. initData must run before
 * setDrugUseAlarm, since it fetches the DAOs and reloads the saved codes.
 */
package com.evdetec.patient.utility;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.record.drug.remind.content.DrugAlarmContent;
import com.evdetec.patient.record.drug.remind.content.DrugUseMomentAlarmContent;
import com.evdetec.patient.record.drug.remind.content.TempDrugAlarmContent;
import com.evdetec.patient.record.utility.RecordUtility;
import com.alnedex.common.utility.AlarmUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.DrugDao;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

@EBean(scope = EBean.Scope.Singleton)
public class WAlarmUtility {
    public static final String ACTION_SPORT_TIP = "com.evdetec.patient.action.sport.tip";
    public static final String ACTION_SPORT_UPLOAD_DATA = "com.evdetec.patient.action.sport.upload.data";
    public static final String ACTION_DRUG_USE_ALARM = "com.evdetec.patient.action.drug.use.alarm";

    @App
    WApplication mApplication;
    @Bean
    AlarmUtility mAlarmUtility;
    @Bean
    RecordUtility mRecordUtility;
    @RootContext
    Context mContext;

    private int mSportTipRequestCode = 0x123;
    private int mSportUploadDataRequestCode = 0x1234;

    /**
     * Seeded with a fixed 10000, so each new instance draws the same sequence of codes; nextInt
     * can return any int, negatives included.
     */
    Random mRandom = new Random(10000);
    private List<Integer> mDrugUseAlarmRequestCode = new ArrayList<>();
    /** The request codes above, kept so that a restarted process can still cancel those alarms. */
    private static final String PREF_DRUG_USE_ALARM_REQUEST_CODE = "drugUseAlarmRequestCode";

    @AfterInject
    void initData() {
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mDrugDao = mApplication.getDaoSession().getDrugDao();
        // Rebuilds the list from the saved string, for example "12,-7" gives [12, -7]; an empty
        // stored value splits into one empty string, which is skipped.
        for (String code : CommonUtility.SharedPreferencesUtility.getString(mContext, PREF_DRUG_USE_ALARM_REQUEST_CODE, "").split(",")) {
            if (!code.isEmpty()) mDrugUseAlarmRequestCode.add(Integer.valueOf(code));
        }
    }

    public void setSportTipAlarm() {
        // Starts today at 18:05:00.000 and repeats every 86400000 ms, which is 24 × 60 × 60 ×
        // 1000, one day.
        long startTime = DateTime.now().withTime(18, 5, 0, 0).getMillis();
        long intervalTime = 86400000L;
        mAlarmUtility.setRepeatAlarm(ACTION_SPORT_TIP, startTime, intervalTime, mSportTipRequestCode);
    }

    public void setSportDataUploadAlarm() {
        // Starts tomorrow at 00:00:05 and repeats daily with the same one-day interval.
        long startTime = DateTime.now().plusDays(1).withTime(0, 0, 5, 0).getMillis();
        long intervalTime = 86400000L;
        mAlarmUtility.setRepeatAlarm(ACTION_SPORT_UPLOAD_DATA, startTime, intervalTime, mSportUploadDataRequestCode);
    }

    RcdDao mRcdDao;
    DrugDao mDrugDao;

    /**
     * Schedules for today only: each enabled reminder that applies to today's weekday gets one
     * alarm per moment still in the future with no record logged at that exact time. An exception
     * in a reminder skips the rest of that reminder but not the others.
     */
    public void setDrugUseAlarm() {
        List<Rmd> rmds = mRecordUtility.getAllRmd();
        DateTime alarmCalendar = DateTime.now();
        for (Rmd rmd : rmds) {
            try {
                if (!rmd.isAlertStatus()) {
                    continue;
                }
                // Joda's getDayOfWeek runs from 1 for Monday to 7 for Sunday, so the index passed
                // is 0 for Monday to 6 for Sunday.
                if (!rmd.isAlarm(alarmCalendar.getDayOfWeek() - 1)) {
                    continue;
                }
                String[] momentsArray = rmd.getMomentsArray();
                if (CommonUtility.Utility.isNull(momentsArray)) {
                    continue;
                }
                for (String moment : momentsArray) {
                    String[] timeSplit = moment.split(":");
                    // A moment such as "08:30" becomes today at 08:30:00.000; a malformed moment
                    // throws, and the catch below drops this reminder's remaining moments.
                    long alarmTime = alarmCalendar.withTime(Integer.parseInt(timeSplit[0]), Integer.parseInt(timeSplit[1]), 0, 0).getMillis();
                    long previousRcdCount = mRcdDao.queryBuilder().where(RcdDao.Properties.Reminder_uuid.eq(rmd.getUuid()), RcdDao.Properties.Action_time.eq(alarmTime)).count();
                    // Skips times that are now or past, and times for which a record with this
                    // reminder's uuid and that exact action time already exists.
                    if (alarmTime <= alarmCalendar.getMillis() || previousRcdCount != 0) {
                        continue;
                    }
                    // The code is added and saved before any dose is matched, so it is kept even
                    // when no dose below matches this moment.
                    int requestCode = mRandom.nextInt();
                    mDrugUseAlarmRequestCode.add(requestCode);
                    CommonUtility.SharedPreferencesUtility.put(mContext, PREF_DRUG_USE_ALARM_REQUEST_CODE, TextUtils.join(",", mDrugUseAlarmRequestCode));
                    TempDrugAlarmContent tempDrugAlarmContent = rmd.getContent(TempDrugAlarmContent.class);
                    // Only the first drug's doses are used. If it lists none, one dose is built
                    // for this moment from that drug's drug_dose and added to the list, so the
                    // loop below finds it.
                    List<DrugUseMomentAlarmContent> drugUseMomentAlarmContents = tempDrugAlarmContent.drugs.get(0).drug_doses;
                    if (drugUseMomentAlarmContents.isEmpty()) {
                        DrugUseMomentAlarmContent drugUseMomentAlarmContent = new DrugUseMomentAlarmContent();
                        DrugAlarmContent drugAlarmContent = tempDrugAlarmContent.drugs.get(0);
                        drugUseMomentAlarmContent.moment = moment;
                        drugUseMomentAlarmContent.drug_dose = drugAlarmContent.drug_dose;
                        drugUseMomentAlarmContents.add(drugUseMomentAlarmContent);
                    }
                    // Only the first dose matching this moment gets an alarm
                    for (DrugUseMomentAlarmContent drugUseMomentAlarmContent : drugUseMomentAlarmContents) {
                        if (!drugUseMomentAlarmContent.moment.equals(moment))
                            continue;
                        DrugAlarmContent drugAlarmContent = tempDrugAlarmContent.drugs.get(0);
                        // The drug found by the content's drug_id travels in the intent with the
                        // reminder uuid and the matched dose.
                        Drug currentChooseDrug = mDrugDao.queryBuilder().where(DrugDao.Properties.Id.eq(drugAlarmContent.drug_id)).unique();
                        Intent intent = new Intent(ACTION_DRUG_USE_ALARM);
                        intent.putExtra("mRmdUUID", rmd.getUuid());
                        intent.putExtra("mCurrentChooseDrug", currentChooseDrug);
                        intent.putExtra("mDrugUseMomentAlarmContent", drugUseMomentAlarmContent);
                        // Every drug alarm shares one action, so cancelAlarm tells them apart by
                        // this request code only.
                        mAlarmUtility.setAlarmOnce(intent, alarmTime, requestCode);
                        break;
                    }
                }
            } catch (Exception e) {
                // A bad reminder, such as one with an unparseable time or no drug entry, loses its
                // remaining moments while later reminders are still scheduled.
                continue;
            }
        }
    }

    /**
     * Cancels each saved code, then empties both the list and the stored string, so a later
     * setDrugUseAlarm starts from an empty list.
     */
    public void cancelDrugUseAlarm() {
        for (int i = 0; i < mDrugUseAlarmRequestCode.size(); i++) {
            mAlarmUtility.cancelAlarm(ACTION_DRUG_USE_ALARM, mDrugUseAlarmRequestCode.get(i));
        }
        mDrugUseAlarmRequestCode.clear();
        CommonUtility.SharedPreferencesUtility.put(mContext, PREF_DRUG_USE_ALARM_REQUEST_CODE, "");
    }

    /**
     * The sport alarms are cancelled by their fixed codes; drug alarms are cancelled by their
     * saved codes.
     */
    public void cancelAllAlarm() {
        mAlarmUtility.cancelAlarm(ACTION_SPORT_TIP, mSportTipRequestCode);
        mAlarmUtility.cancelAlarm(ACTION_SPORT_UPLOAD_DATA, mSportUploadDataRequestCode);
        cancelDrugUseAlarm();
    }
}
