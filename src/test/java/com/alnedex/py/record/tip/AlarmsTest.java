/*
 * Runs the reminder screens under Robolectric against a BackendServer started for each test, with
 * Joda time frozen so reminder times are fixed. Screens are chained by reading the next started
 * intent from one activity's shadow and building the next activity from it, and results are handed
 * back with receiveResult. Alarms are not waited for: fire finds the scheduled PendingIntent by
 * its intent action in the shadow alarm manager and sends it at once. The outcome is then read
 * from dialogs, the shadow notification manager, shared preferences, the local Rmd table and the
 * server's store.
 */
package com.alnedex.py.record.tip;

import static com.alnedex.py.JobDriver.settle;
import static com.alnedex.py.JobDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evdetec.patient.TestScreens.waitFor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.drug.activity.DrugTypeActivity_;
import com.alnedex.pd.patient.activity.ChooseSportPlanActivity_;
import com.alnedex.pd.patient.activity.EditDrugPlanActivity_;
import com.alnedex.pd.patient.activity.EditSportPlanActivity_;
import com.alnedex.pd.patient.activity.MonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.SportRemindActivity_;
import com.alnedex.pd.patient.activity.SystemMonitorPlanListActivity_;
import com.alnedex.pd.record.activity.SportLibraryActivity_;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.py.JobDriver;
import com.alnedex.py.R;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.tip.activity.TipRecordBloodSugarActivity_;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.TestScreens;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * The health alarm clock: the 2-hour retest, the drug, sport and blood sugar reminders set on
 * their screens and stored (on the phone and the server), and their alarms going off through
 * AlarmBroadcastReceiver with a notification. The clock stands at 06:00 today.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private static final String MOBILE = "13800138015";

    /**
     * A new server for each test, stopped in stopServer, so reminders from one test never reach
     * another.
     */
    private BackendServer mServer;
    private Application mApp;

    @Before
    public void startServer() {
        // Only Joda's clock is frozen; System.currentTimeMillis keeps running.
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().withTime(6, 0, 0, 0).getMillis());
        mServer = TestScreens.startServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Restores Joda's system clock so the frozen time does not leak into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Sends the alarm of that action as the alarm manager would; false when none is set. */
    private boolean fire(String action) throws Exception {
        // Scans every scheduled alarm and sends the first one whose saved intent has the action,
        // and skips alarms without a PendingIntent; settle then lets the receiver finish before
        // the caller checks its effects.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
                settle();
                return true;
            }
        }
        return false;
    }

    /** The texts of the notifications shown. */
    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        // Collects the EXTRA_TEXT of each posted notification; String.valueOf turns a missing text
        // into "null" instead of failing.
        for (Notification notification : shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /**
     * Fails the test when no activity was started; each call takes the intent out of the shadow's
     * queue, so two calls need two starts.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Filters on the type's string value and on the deleted column being "1"; the list comes in
     * query order, so the test sorts it where it compares several moments.
     */
    private List<Rmd> reminders(RecordType type) {
        return ((PDApplication) mApp).getDaoSession().getRmdDao().queryBuilder()
                .where(RmdDao.Properties.Type.eq(type.stringVal()), RmdDao.Properties.Deleted.eq("1")).list();
    }

    @Test
    public void theRemindersAreSetStoredAndGoOff() throws Exception {
        TestScreens.signIn(mServer, MOBILE);
        ActivityController<TipRecordBloodSugarActivity_> clock = Robolectric.buildActivity(TipRecordBloodSugarActivity_.class).setup();
        TipRecordBloodSugarActivity_ screen = clock.get();

        // the 2-hour retest: switched on, it waits and goes off over the screen shown with a dialog
        screen.findViewById(R.id.mTwoHoursAfterSwitch).performClick();
        // Switching the retest on must set the waiting flag at once.
        assertTrue(CommonUtility.SharedPreferencesUtility.getBoolean(mApp, WAlarmUtility.PREF_WAITING_2_TIP, false));
        // A fake running task with the clock screen on top makes the app look in the foreground,
        // so the alarm shows a dialog rather than a notification.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        assertTrue(fire(WAlarmUtility.TIP_2_RECORD_BLOOD_SUGAR_ACTION));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("亲，时间到了，去测量血糖吧～"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // OK on the dialog opens the blood sugar entry screen and must clear the waiting flag.
        assertEquals(RcdBloodSugarActivity_.class.getName(), next(screen).getComponent().getClassName());
        assertFalse(CommonUtility.SharedPreferencesUtility.getBoolean(mApp, WAlarmUtility.PREF_WAITING_2_TIP, true));

        // a drug reminder: the drug typed in, twice a day; a dose left empty is refused
        screen.findViewById(R.id.mDrugTipLayout).performClick();
        // The drug plan screen is built from the intent the clock screen started on the tap above.
        ActivityController<EditDrugPlanActivity_> drugPlan = Robolectric.buildActivity(EditDrugPlanActivity_.class, next(screen)).setup();
        drugPlan.get().findViewById(R.id.mItemLayoutDrug).performClick();
        ActivityController<DrugTypeActivity_> drugs = Robolectric.buildActivity(DrugTypeActivity_.class, next(drugPlan.get())).setup();
        ((EditText) drugs.get().findViewById(R.id.mEditOther)).setText("二甲双胍");
        // The typed name is submitted with the other-drug button; the drug list screen is then
        // closed.
        drugs.get().findViewById(R.id.mBtnOther).performClick();
        drugs.pause().stop().destroy();
        // The add tap adds a dose moment, and the dose field is emptied so the first save must be
        // refused.
        drugPlan.get().findViewById(R.id.mEffectLayoutAdd).performClick();
        ((EditText) drugPlan.get().findViewById(R.id.mEditMomentDose)).setText("");
        drugPlan.get().findViewById(R.id.ll_nav_right).performClick();
        assertFalse("no dose: not saved", drugPlan.get().isFinishing());
        // Fills the dose field in each of the first two moment rows, which save joins as
        // "08:00|12:30".
        for (int i = 0; i < 2; i++) {
            ((EditText) ((android.view.ViewGroup) drugPlan.get().findViewById(R.id.mLayoutDrugMoments)).getChildAt(i)
                    .findViewById(R.id.mEditMomentDose)).setText("0.5");
        }
        drugPlan.get().findViewById(R.id.ll_nav_right).performClick();
        // Runs pending work so the save and its sync finish before the screen is checked.
        settle();
        assertTrue(drugPlan.get().isFinishing());
        drugPlan.pause().stop().destroy();
        assertEquals("08:00|12:30", reminders(RecordType.DRUG).get(0).getMoments());
        // The drug alarm must be set by the save; firing it must post the app name followed by the
        // drug text.
        assertTrue(fire(WAlarmUtility.ACTION_DRUG_USE_ALARM));
        assertTrue(notifications().toString(), notifications().contains(
                CommonUtility.UIUtility.getApplicationName(mApp) + "提醒您：到用药时间了"));

        // sport: an exercise of the library chosen for the plan's first reminder
        screen.findViewById(R.id.mSportTipLayout).performClick();
        ActivityController<ChooseSportPlanActivity_> choose = Robolectric.buildActivity(ChooseSportPlanActivity_.class, next(screen)).setup();
        // The library is started for a result; the chosen row comes back to the plan chooser
        // through receiveResult.
        choose.get().findViewById(R.id.mEffectLayoutSportLibrary).performClick();
        Intent libraryIntent = shadowOf(choose.get()).getNextStartedActivityForResult().intent;
        ActivityController<SportLibraryActivity_> library = Robolectric.buildActivity(SportLibraryActivity_.class, libraryIntent).setup();
        waitFor(() -> texts(library.get().findViewById(R.id.mListSport)).contains("慢跑"));
        // tapRow clicks the list row showing that exercise name.
        JobDriver.tapRow(library.get(), library.get().findViewById(R.id.mListSport), "慢跑");
        shadowOf(choose.get()).receiveResult(libraryIntent, shadowOf(library.get()).getResultCode(), shadowOf(library.get()).getResultIntent());
        library.pause().stop().destroy();
        // After the exercise comes back, the chooser starts the sport plan editor for a result.
        Intent editIntent = shadowOf(choose.get()).getNextStartedActivityForResult().intent;
        ActivityController<EditSportPlanActivity_> sportPlan = Robolectric.buildActivity(EditSportPlanActivity_.class, editIntent).setup();
        sportPlan.get().findViewById(R.id.ll_nav_right).performClick();
        // Only the editor's result code is passed back, with no data, and the chooser must then
        // open the sport reminder screen.
        shadowOf(choose.get()).receiveResult(editIntent, shadowOf(sportPlan.get()).getResultCode(), null);
        assertEquals(SportRemindActivity_.class.getName(), next(choose.get()).getComponent().getClassName());
        sportPlan.pause().stop().destroy();
        choose.pause().stop().destroy();
        assertTrue(reminders(RecordType.EXERCISE).get(0).getContent().contains("慢跑"));
        // The alarm can be set after a delay, so fire is retried until it finds one; the
        // notification check below fails if none went off.
        waitFor(() -> fire(WAlarmUtility.ACTION_SPORT_PLAN_ALARM));
        assertTrue(notifications().toString(), notifications().contains(
                CommonUtility.UIUtility.getApplicationName(mApp) + "提醒您：到运动时间了(慢跑)"));

        // blood sugar: a system monitoring plan chosen and used
        screen.findViewById(R.id.mBloodSugarTipLayout).performClick();
        ActivityController<SystemMonitorPlanListActivity_> plans = Robolectric.buildActivity(SystemMonitorPlanListActivity_.class, next(screen)).setup();
        // Lets the list of system plans load before a row is tapped.
        settle();
        // tapRow returns the intent started by the row click, which builds the plan screen.
        Intent chosen = JobDriver.tapRow(plans.get(), plans.get().findViewById(R.id.mListMonitorPlan), "每天空腹");
        ActivityController<MonitoringPlanActivity_> plan = Robolectric.buildActivity(MonitoringPlanActivity_.class, chosen).setup();
        plan.get().findViewById(R.id.mBtnPlan).performClick();
        waitFor(() -> !reminders(RecordType.BLOOD).isEmpty());
        // This plan gives one blood sugar reminder at 07:00.
        assertEquals("07:00", reminders(RecordType.BLOOD).get(0).getMoments());
        waitFor(() -> fire(WAlarmUtility.RECORD_BLOOD_SUGAR_ACTION));
        assertTrue(notifications().toString(), notifications().contains(
                CommonUtility.UIUtility.getApplicationName(mApp) + "亲，时间到了，去测血糖吧！"));
        long userId = mServer.store().accountByMobile(MOBILE).id;
        // Three reminders on the server: one each for drug, sport and blood sugar; the chosen
        // plan's id is stored in the profile.
        assertEquals(3, mServer.store().account(userId).reminders.size());
        assertEquals(2L, mServer.store().account(userId).profile.get("monitorPlanId"));
        plan.pause().stop().destroy();
        // a plan with an after-meal point reminds at that point too
        Intent weekly = JobDriver.tapRow(plans.get(), plans.get().findViewById(R.id.mListMonitorPlan), "每周四次");
        ActivityController<MonitoringPlanActivity_> weeklyPlan = Robolectric.buildActivity(MonitoringPlanActivity_.class, weekly).setup();
        weeklyPlan.get().findViewById(R.id.mBtnPlan).performClick();
        waitFor(() -> reminders(RecordType.BLOOD).size() == 3);
        List<String> moments = new ArrayList<String>();
        for (Rmd rmd : reminders(RecordType.BLOOD)) {
            moments.add(rmd.getMoments());
        }
        // The moments are zero-padded HH:mm strings, so a plain string sort puts them in time
        // order.
        Collections.sort(moments);
        assertEquals("空腹, 早餐后, 睡前", "[07:00, 09:30, 22:00]", moments.toString());
        weeklyPlan.pause().stop().destroy();
        plans.pause().stop().destroy();
        clock.pause().stop().destroy();
    }

    @Test
    public void theRetestSwitchedOffIsCancelledAndInTheBackgroundItRings() throws Exception {
        // No sign-in here, which the drug reminder tap at the end relies on.
        ActivityController<TipRecordBloodSugarActivity_> clock = Robolectric.buildActivity(TipRecordBloodSugarActivity_.class).setup();
        TipRecordBloodSugarActivity_ screen = clock.get();
        // Two clicks turn the retest on and then off; switching off must cancel the alarm and
        // reset the countdown to 02:00:00.
        screen.findViewById(R.id.mTwoHoursAfterSwitch).performClick();
        screen.findViewById(R.id.mTwoHoursAfterSwitch).performClick();
        assertFalse("switched off: no alarm", fire(WAlarmUtility.TIP_2_RECORD_BLOOD_SUGAR_ACTION));
        assertTrue(texts(screen.findViewById(R.id.mTextTime)).contains("02:00:00"));

        // the app in the background: a notification and the ringtone, remembered for the next start
        screen.findViewById(R.id.mTwoHoursAfterSwitch).performClick();
        // This process entry with importance CACHED makes the app look in the background, so the
        // alarm posts a notification instead of a dialog.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                mApp.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        // A ringtone setting gives the alarm a sound to play.
        Settings.System.putString(mApp.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        assertTrue(fire(WAlarmUtility.TIP_2_RECORD_BLOOD_SUGAR_ACTION));
        assertTrue(notifications().toString(), notifications().get(0).endsWith("提醒您：到测量血糖的时间了（2小时已到）"));
        // The fired retest is remembered under this key so the next start can show it.
        assertTrue(CommonUtility.SharedPreferencesUtility.getBoolean(mApp, "TIP_2_RECORD_BLOOD_SUGAR_KEY", false));

        // the reminders need a login
        screen.findViewById(R.id.mDrugTipLayout).performClick();
        // Without a login the drug reminder row opens fast login instead of the drug plan.
        assertEquals(FastLoginActivity_.class.getName(), next(screen).getComponent().getClassName());
        clock.pause().stop().destroy();
    }

    @Test
    public void reopenedWhileTheRetestWaitsTheClockKeepsItsTriggerTime() throws Exception {
        ActivityController<TipRecordBloodSugarActivity_> clock = Robolectric.buildActivity(TipRecordBloodSugarActivity_.class).setup();
        clock.get().findViewById(R.id.mTwoHoursAfterSwitch).performClick();
        // Switching on stores the trigger time, which must be positive.
        long triggerTime = CommonUtility.SharedPreferencesUtility.getLong(mApp, WAlarmUtility.PREF_WAITING_2_TIP_TRIGGER_TIME, 0L);
        assertTrue(triggerTime > 0);
        clock.pause().stop().destroy();

        // a while later the clock is opened again: the retest still waits for the same time
        Thread.sleep(50);
        // The reopened screen must show the switch on and leave the stored trigger time unchanged
        // rather than setting a new one.
        ActivityController<TipRecordBloodSugarActivity_> again = Robolectric.buildActivity(TipRecordBloodSugarActivity_.class).setup();
        assertTrue(((CompoundButton) again.get().findViewById(R.id.mTwoHoursAfterSwitch)).isChecked());
        assertEquals(triggerTime, CommonUtility.SharedPreferencesUtility.getLong(mApp, WAlarmUtility.PREF_WAITING_2_TIP_TRIGGER_TIME, 0L));
        again.pause().stop().destroy();
    }

    @Test
    public void theStepTipNotifiesOnceADay() throws Exception {
        // The package makes the broadcast explicit, so it reaches the app's own receiver.
        Intent tip = new Intent(WAlarmUtility.ACTION_SPORT_TIP).setPackage(mApp.getPackageName());
        mApp.sendBroadcast(tip);
        settle();
        assertEquals(notifications().toString(), 1, notifications().size());
        // A second step tip on the same day must not post another notification.
        mApp.sendBroadcast(tip);
        settle();
        assertEquals(1, notifications().size());
    }

    @Test
    public void withTheDaysStepsWalkedTheStepTipCongratulates() throws Exception {
        // A step count of 8000 for today makes the tip congratulate instead of prompting.
        CommonUtility.SharedPreferencesUtility.put(mApp, PYConstants.getTodayPrefPedometerStepKey(), 8000);
        mApp.sendBroadcast(new Intent(WAlarmUtility.ACTION_SPORT_TIP).setPackage(mApp.getPackageName()));
        settle();
        assertEquals(notifications().toString(), 1, notifications().size());
        assertTrue(notifications().get(0), notifications().get(0).startsWith("您今天已经走了8000步，恭喜完成目标"));
    }
}
