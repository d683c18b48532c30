/*
 * Drives the exercise entry screen and the step-counting service under Robolectric, against the
 * backend server that BackendTestBase supplies as mServer. The exercise tests tap views on the
 * entry screen and build the library screen from the intent it starts. They hand its result back
 * by hand, then read the local record rows and, where the test signed in, the copy on the server.
 * The step tests register fake sensors with the shadow sensor manager before the service is
 * created, then push readings and check shared preferences, the pedometer table and the
 * broadcasts.
 */
package com.alnedex.py.record.sport;

import static com.alnedex.py.record.RecordJobs.rows;
import static com.alnedex.py.record.RecordJobs.serverRecord;
import static com.alnedex.py.record.RecordJobs.settle;
import static com.evdetec.patient.TestScreens.signIn;
import static com.evdetec.patient.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Pedometer;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.activity.SportLibraryActivity_;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.pedometer.service.StepService;
import com.alnedex.py.pedometer.service.StepService_;
import com.alnedex.py.record.RecordJobs;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;
import com.alnedex.common.widget.ItemLayoutEditText;
import com.evdetec.patient.R;
import com.evdetec.patient.BackendTestBase;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An exercise picked from the library with its duration is saved and synced; the
 * pedometer service counts the step sensor's steps, stores and broadcasts them, and turns
 * yesterday's count into a record.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSportAndStepsTest extends BackendTestBase {

    private static final String MOBILE = "13800138013";

    @Test
    public void anExercisePickedFromTheLibraryIsSavedAndSynced() throws Exception {
        // Signing in first gives the saved record an account, so serverRecord can later find the
        // upload under this mobile number.
        signIn(mServer, MOBILE);
        ActivityController<RcdSportActivity_> controller = Robolectric.buildActivity(RcdSportActivity_.class,
                RcdSportActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup();
        RcdSportActivity_ screen = controller.get();
        // Saving before a type is chosen must be refused with a tip dialog; tipText reads that
        // dialog's text.
        screen.mActionBar.getNavRightLayout().performClick(); // 保存 before choosing
        assertEquals("请选择运动类型", tipText());

        screen.findViewById(R.id.mItemLayoutSportType).performClick();
        // Robolectric records the activity started for a result instead of launching it, so the
        // library screen is built here from that same intent.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SportLibraryActivity_.class.getName(), pick.getComponent().getClassName());
        ActivityController<SportLibraryActivity_> library = Robolectric.buildActivity(SportLibraryActivity_.class, pick).setup();
        ListView list = library.get().findViewById(R.id.mListSport);
        // The list fills asynchronously from the server; waitFor polls until it holds more than
        // one row.
        assertTrue("the library comes from the server", waitFor(() -> list.getAdapter().getCount() > 1));
        // The adapter can hold rows that are not Sport entities, so this skips ahead to the first
        // Sport; if row 0 is something else, row becomes 1 and so on.
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof com.alnedex.pd.db.entity.Sport)) row++;
        com.alnedex.pd.db.entity.Sport sport = (com.alnedex.pd.db.entity.Sport) list.getAdapter().getItem(row);
        // Clicking a Sport row is expected to set the library's result and finish it, which the
        // next line checks.
        shadowOf(list).performItemClick(row);
        assertTrue(library.get().isFinishing());
        // The two activities are built separately, so the result is passed by hand: receiveResult
        // invokes the entry screen's onActivityResult with the library's code and data.
        shadowOf(screen).receiveResult(pick, shadowOf(library.get()).getResultCode(), shadowOf(library.get()).getResultIntent());
        library.pause().stop().destroy();

        ((ItemLayoutEditText) screen.findViewById(R.id.mItemLayoutSportDuration)).getTextRight1().setText("45");
        // The second save has a type and a duration of 45, so it must store exactly one record.
        screen.mActionBar.getNavRightLayout().performClick();
        // rows reads the local Rcd rows of the exercise type; a size of one also shows that the
        // refused save stored nothing.
        List<Rcd> saved = rows(RecordType.EXERCISE.intVal());
        assertEquals(1, saved.size());
        // The content is parsed into SportContent, where the duration stays the typed string "45",
        // not a number.
        SportContent content = saved.get(0).getContent(SportContent.class);
        assertEquals(sport.getName(), content.exercise_name);
        assertEquals("45", content.exercise_duration);
        // The upload is asynchronous, so waitFor polls the server for a record with the local
        // row's uuid.
        assertTrue(waitFor(() -> serverRecord(mServer, MOBILE, saved.get(0).getUuid()) != null));
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Returns the text of the first view in the latest dialog whose text contains the given
     * character, or null when there is none; it expects a dialog to have been shown.
     */
    private static String tipText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView found = (TextView) RecordJobs.viewWithTextContaining(dialog.getWindow().getDecorView(), "请");
        return found == null ? null : found.getText().toString();
    }

    @Test
    public void theStepServiceCountsStoresAndBroadcastsStepsAndRecordsYesterday() throws Exception {
        signIn(mServer, MOBILE);
        Context app = RuntimeEnvironment.getApplication();
        // Local midnight at the start of yesterday; the record made from yesterday's count must
        // carry exactly this value as its action time.
        long yesterday = new DateTime().minusDays(1).withTime(0, 0, 0, 0).getMillis();
        // A count of 6800 left under yesterday's key stands for steps never turned into a record;
        // the service is expected to convert it on start.
        CommonUtility.SharedPreferencesUtility.put(app, PYConstants.getPrefPedometerStepKeyByDate(yesterday), 6800);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The counter is added before the service is created, so the service finds a step counter
        // when it looks for one.
        shadowSensors.addSensor(counter);

        // create runs onCreate, then startCommand runs onStartCommand with flags 0 and start id 1.
        ServiceController<StepService_> controller = Robolectric.buildService(StepService_.class).create().startCommand(0, 1);
        StepService service = controller.get();
        // yesterday's count became a record, which goes to the server
        List<Rcd> pedometer = rows(RecordType.PEDOMETER.intVal());
        assertEquals(1, pedometer.size());
        assertEquals(String.valueOf(yesterday), pedometer.get(0).getAction_time());
        assertTrue(pedometer.get(0).getContent().contains("6800"));
        assertTrue(waitFor(() -> serverRecord(mServer, MOBILE, pedometer.get(0).getUuid()) != null));

        // the sensor: a reboot-based total, the first reading of the day is the baseline
        assertTrue("the service listens to the step counter", waitFor(() -> shadowSensors.hasListener(service)));
        // Collects the step extra of each broadcast in order; -1 would mark a broadcast without
        // that extra.
        final List<Integer> heard = new ArrayList<>();
        android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getIntExtra("step", -1));
            }
        };
        app.registerReceiver(receiver, new android.content.IntentFilter(StepService.BROADCAST_RECEIVER_ACTION));
        // The counter reports a running total, and the first reading of the day is the baseline:
        // 12000 gives 0, 12350 gives 350 and 12500 gives 500.
        for (float total : new float[]{12000f, 12350f, 12500f}) {
            shadowSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{total}).build());
        }
        // Runs pending main-looper work so every broadcast reaches the receiver before it is
        // unregistered.
        settle();
        app.unregisterReceiver(receiver);
        assertEquals(Integer.valueOf(500), heard.get(heard.size() - 1));
        assertEquals(500, CommonUtility.SharedPreferencesUtility.getInt(app, PYConstants.getTodayPrefPedometerStepKey(), 0));
        List<Pedometer> today = ((PDApplication) app).getDaoSession().getPedometerDao().loadAll();
        assertEquals(1, today.size());
        // The baseline reading is kept in the day's pedometer row as previousSteps.
        assertEquals(12000L, today.get(0).getPreviousSteps().longValue());

        // a screen-off stores the count
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertEquals(500L, ((PDApplication) app).getDaoSession().getPedometerDao().loadAll().get(0).getSteps().longValue());
        // Destroying the service stands for the end of the process; the shadow sensor manager
        // keeps the counter for the next service.
        controller.destroy();

        // a reboot: the service starts again and the counter counts again from 0
        ServiceController<StepService_> rebooted = Robolectric.buildService(StepService_.class).create().startCommand(0, 1);
        // A fresh service instance must register its own listener before readings are sent.
        assertTrue(waitFor(() -> shadowSensors.hasListener(rebooted.get())));
        // After a reboot the counter starts low and its first reading is the new baseline, so 500
        // + (100 - 40) = 560.
        for (float total : new float[]{40f, 100f}) {
            shadowSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{total}).build());
        }
        assertEquals("the steps before the reboot are kept", 560,
                CommonUtility.SharedPreferencesUtility.getInt(app, PYConstants.getTodayPrefPedometerStepKey(), 0));
        rebooted.destroy();
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void withoutAStepCounterEachDetectedStepAddsOne() throws Exception {
        // No step counter is registered here, only a detector, and there is no sign-in.
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        sensors.addSensor(detector);
        ServiceController<StepService_> controller = Robolectric.buildService(StepService_.class).create().startCommand(0, 1);
        // hasListener with the sensor argument checks that the service listens to the detector
        // itself.
        assertTrue(waitFor(() -> sensors.hasListener(controller.get(), detector)));
        for (int i = 0; i < 3; i++) {
            // Each detector event counts as one step whatever its value, so three events give 3.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[]{1f}).build());
        }
        assertEquals(3, CommonUtility.SharedPreferencesUtility.getInt(app, PYConstants.getTodayPrefPedometerStepKey(), 0));
        controller.destroy();
    }

    @Test
    public void aDurationLongerThanADayIsRefused() throws Exception {
        ActivityController<RcdSportActivity_> controller = Robolectric.buildActivity(RcdSportActivity_.class,
                RcdSportActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup();
        RcdSportActivity_ screen = controller.get();
        ((com.alnedex.common.widget.ItemLayout) screen.findViewById(R.id.mItemLayoutSportType)).getTextRight2().setText("散步");
        ((ItemLayoutEditText) screen.findViewById(R.id.mItemLayoutSportDuration)).getTextRight1().setText("1441");
        // The type is written straight into the type row, without the library, and 1441 is one
        // above 1440, so save must show the range tip.
        screen.mActionBar.getNavRightLayout().performClick();
        assertEquals("请输入包含1440以内的数字", tipText());
        // The refused save must leave no exercise row.
        assertTrue(rows(RecordType.EXERCISE.intVal()).isEmpty());
        controller.pause().stop().destroy();
    }
}
