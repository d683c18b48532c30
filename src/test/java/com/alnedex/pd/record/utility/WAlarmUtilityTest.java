/*
 * Checks the alarms that WAlarmUtility hands to AlarmManager, read back through Robolectric's
 * ShadowAlarmManager. Before each test, Joda's clock is fixed and patient 42 is signed in locally.
 * Most tests then insert Rmd reminder rows through the application's DAO and call one set method.
 * Each alarm is found by the action of the intent saved in its PendingIntent. Its trigger time,
 * interval or extras are then compared with times derived from NOW.
 */
package com.alnedex.pd.record.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.PDTestApplication;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.remind.content.drug.DrugAlarmContent;
import com.alnedex.pd.remind.content.drug.DrugUseMomentAlarmContent;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The alarms WAlarmUtility sets: the trigger time and the action AlarmBroadcastReceiver handles.
 * The clock stands at Monday 4 March 2024, 10:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PDTestApplication.class)
public class WAlarmUtilityTest {

    private static final DateTime NOW = new DateTime(2024, 3, 4, 10, 0);

    private PDApplication mApplication;
    private WAlarmUtility mAlarmUtility;
    private ShadowAlarmManager mAlarmManager;

    @Before
    public void setUp() {
        // Fixing Joda's clock makes "now" inside WAlarmUtility equal NOW, so expected trigger
        // times are exact; tearDown restores the system clock so later tests are not frozen.
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        mApplication = (PDApplication) RuntimeEnvironment.getApplication();
        Patient patient = new Patient().init();
        patient.userId = 42;
        UserUtility_.getInstance_(mApplication).updateLocalUser(patient);
        mAlarmUtility = WAlarmUtility_.getInstance_(mApplication);
        // The shadow records each alarm that is set, with its trigger time, interval and
        // PendingIntent.
        mAlarmManager = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void theStepTipGoesOffAt1805EveryDay() {
        mAlarmUtility.setSportTipAlarm();

        ShadowAlarmManager.ScheduledAlarm alarm = alarm(WAlarmUtility.ACTION_SPORT_TIP);
        // At 10:00, today's 18:05 is still ahead, so that is the first trigger, and the alarm
        // repeats every day.
        assertEquals(NOW.withTime(18, 5, 0, 0).getMillis(), alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void theStepRecordIsWrittenAfterMidnightAndUploadedLater() {
        mAlarmUtility.setSportDataUploadAlarm();

        // The next midnight after 4 March 10:00 is 5 March 00:00.
        DateTime midnight = NOW.plusDays(1).withTimeAtStartOfDay();
        ShadowAlarmManager.ScheduledAlarm insert = alarm(WAlarmUtility.ACTION_SPORT_INSERT_DATA);
        assertEquals(midnight.plusSeconds(5).getMillis(), insert.triggerAtTime);
        ShadowAlarmManager.ScheduledAlarm upload = alarm(WAlarmUtility.ACTION_SPORT_UPLOAD_DATA);
        // The upload time is checked only as a range: at least one minute and under one hour after
        // midnight.
        assertTrue(upload.triggerAtTime >= midnight.plusMinutes(1).getMillis());
        assertTrue(upload.triggerAtTime < midnight.plusHours(1).getMillis());
    }

    @Test
    public void aDrugReminderRingsAtItsNextTimeToday() {
        // Moments are separated by "|"; at 10:00 the 08:00 dose has passed, so 12:30 today is the
        // next. Alert status "1" turns the reminder on.
        saveRmd(RecordType.DRUG, "08:00|12:30", "1", drugContent("12:30", "2"));

        mAlarmUtility.setDrugUseAlarm();

        ShadowAlarmManager.ScheduledAlarm alarm = alarm(WAlarmUtility.ACTION_DRUG_USE_ALARM);
        assertEquals(NOW.withTime(12, 30, 0, 0).getMillis(), alarm.triggerAtTime);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The dose for that moment travels as JSON in the "mDrugUseMomentAlarmContent" extra.
        DrugUseMomentAlarmContent dose = CommonUtility.JSONObjectUtility.GSON.fromJson(
                intent.getStringExtra("mDrugUseMomentAlarmContent"), DrugUseMomentAlarmContent.class);
        assertEquals("12:30", dose.moment);
        assertEquals("2", dose.drug_dose);
        // Only one drug alarm is set, for the next moment, not one per moment.
        assertEquals(1, countAlarms(WAlarmUtility.ACTION_DRUG_USE_ALARM));

        mAlarmUtility.cancelDrugUseAlarm();
        assertEquals(0, countAlarms(WAlarmUtility.ACTION_DRUG_USE_ALARM));
    }

    @Test
    public void aReminderThatIsOffSetsNoAlarm() {
        // Alert status "0" turns a reminder off, so neither set method may schedule anything.
        saveRmd(RecordType.DRUG, "12:30", "0", drugContent("12:30", "1"));
        saveRmd(RecordType.BLOOD, "11:00", "0", "{}");

        mAlarmUtility.setDrugUseAlarm();
        mAlarmUtility.setBloodAlarm();

        assertEquals(0, mAlarmManager.getScheduledAlarms().size());
    }

    @Test
    public void theBloodSugarAndSportPlanAlarmsGoOffAtTheNextReminderTime() {
        saveRmd(RecordType.BLOOD, "07:00|21:00", "1", "{}");
        saveRmd(RecordType.EXERCISE, "06:30", "1", "{\"exercise_name\":\"散步\"}");

        mAlarmUtility.setBloodAlarm();
        mAlarmUtility.setSportPlanAlarm();

        // 07:00 has passed, so 21:00 today is the next blood sugar time.
        assertEquals(NOW.withTime(21, 0, 0, 0).getMillis(), alarm(WAlarmUtility.RECORD_BLOOD_SUGAR_ACTION).triggerAtTime);
        // today's 06:30 has passed: tomorrow's
        ShadowAlarmManager.ScheduledAlarm sport = alarm(WAlarmUtility.ACTION_SPORT_PLAN_ALARM);
        assertEquals(NOW.plusDays(1).withTime(6, 30, 0, 0).getMillis(), sport.triggerAtTime);
        // The reminder row is carried whole as JSON in the "mSerializableRmd" extra.
        Rmd rmd = CommonUtility.JSONObjectUtility.GSON.fromJson(shadowOf(sport.operation).getSavedIntent().getStringExtra("mSerializableRmd"), Rmd.class);
        assertEquals("06:30", rmd.getMoments());
    }

    @Test
    public void theTwoHourTipRingsAtTheStoredTimeUntilItHasPassed() {
        // The stored trigger time is two hours ahead of the real system clock, which the Joda fix
        // does not change.
        long triggerTime = System.currentTimeMillis() + 2 * 60 * 60 * 1000L;
        CommonUtility.SharedPreferencesUtility.put(mApplication, WAlarmUtility.PREF_WAITING_2_TIP, true);
        CommonUtility.SharedPreferencesUtility.put(mApplication, WAlarmUtility.PREF_WAITING_2_TIP_TRIGGER_TIME, triggerTime);

        assertTrue(mAlarmUtility.setTip2RecordBloodSugarAlarm());
        assertEquals(triggerTime, alarm(WAlarmUtility.TIP_2_RECORD_BLOOD_SUGAR_ACTION).triggerAtTime);

        mAlarmUtility.cancelTip2RecordBloodSugarAlarm();
        // A trigger time one second in the past makes the set method return false and schedule
        // nothing. The stored waiting flag is also set false; the read below would give true if
        // the flag were missing.
        CommonUtility.SharedPreferencesUtility.put(mApplication, WAlarmUtility.PREF_WAITING_2_TIP_TRIGGER_TIME, System.currentTimeMillis() - 1000L);
        assertFalse(mAlarmUtility.setTip2RecordBloodSugarAlarm());
        assertEquals(0, countAlarms(WAlarmUtility.TIP_2_RECORD_BLOOD_SUGAR_ACTION));
        assertFalse(CommonUtility.SharedPreferencesUtility.getBoolean(mApplication, WAlarmUtility.PREF_WAITING_2_TIP, true));
    }

    private void saveRmd(RecordType type, String moments, String alertStatus, String content) {
        Rmd rmd = new Rmd();
        rmd.setUuid(type + moments);
        rmd.setUser_id("42");
        rmd.setType(type.stringVal());
        rmd.setMoments(moments);
        // Seven "true" entries set the reminder to repeat on every weekday. A start date a week
        // back means it has begun by NOW.
        rmd.setRepeatwk("true|true|true|true|true|true|true");
        rmd.setStart_date(String.valueOf(NOW.minusDays(7).getMillis()));
        rmd.setAlert_status(alertStatus);
        rmd.setContent(content);
        rmd.setDeleted("1");
        rmd.setState("1");
        mApplication.getDaoSession().getRmdDao().insert(rmd);
    }

    /**
     * Nests one moment and dose into a drug, and that drug into a TempDrugAlarmContent, then
     * serializes it as the reminder's content.
     */
    private static String drugContent(String moment, String dose) {
        DrugUseMomentAlarmContent momentDose = new DrugUseMomentAlarmContent();
        momentDose.moment = moment;
        momentDose.drug_dose = dose;
        DrugAlarmContent drug = new DrugAlarmContent();
        drug.drug_id = "1";
        drug.drug_doses.add(momentDose);
        TempDrugAlarmContent content = new TempDrugAlarmContent();
        content.drugs.add(drug);
        return CommonUtility.JSONObjectUtility.GSON.toJson(content);
    }

    /**
     * Returns the first scheduled alarm whose saved intent has this action. fail() throws, so the
     * return after it is never reached.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarmManager.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        fail("no alarm " + action);
        return null;
    }

    private int countAlarms(String action) {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarmManager.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                count++;
            }
        }
        return count;
    }
}
