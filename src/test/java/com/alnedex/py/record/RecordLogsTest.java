/*
 * Drives the blood sugar chart screen and the all-records screen under Robolectric against record
 * rows stored through JobDriver.store. It then reads the shown texts with JobDriver.texts and taps
 * rows with tapRow to check which edit screen each row starts. Each screen is built with an
 * ActivityController and torn down with pause, stop and destroy, and settle runs after setup and
 * after taps so loading finishes before views are read. The doctor test also starts a
 * BackendServer and stops it in finally. send copies the choice panel's answer back to the chart
 * by hand.
 */
package com.alnedex.py.record;

import static com.alnedex.py.JobDriver.settle;
import static com.alnedex.py.JobDriver.store;
import static com.alnedex.py.JobDriver.tap;
import static com.alnedex.py.JobDriver.tapRow;
import static com.alnedex.py.JobDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evdetec.patient.TestScreens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.activity.PanelToolActivity_;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.py.R;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.py.record.bloodsugar.activity.EditRcdBloodSugarActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.TestScreens;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;


/**
 * The blood sugar table, curve and daily list, the sport and weight charts and the list of
 * all records, read from the records stored on the phone, each record opening its edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordLogsTest {

    @Test
    public void theLogsChartsAndListShowTheStoredRecordsAndOpenThem() throws Exception {
        // 9:30 today is moved back a day when the test runs before 9:30, so both readings of that
        // day (7:00 and 9:30) lie in the past. For example, at 08:15 the day becomes yesterday.
        DateTime today = DateTime.now().withTime(9, 30, 0, 0);
        if (today.isAfterNow()) {
            today = today.minusDays(1);
        }
        // Four rows are stored: two blood readings on one day with situations "1" and "2", a
        // pedometer row the day before, and a height/weight row two days before. The all-records
        // count below relies on these four.
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"5.6\",\"bldsugar_situation\":\"1\"}", today.withTime(7, 0, 0, 0));
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"8.2\",\"bldsugar_situation\":\"2\"}", today);
        store(RecordType.PEDOMETER, "{\"steps_cnt\":\"6200\"}", today.minusDays(1));
        store(RecordType.WH, "{\"height\":\"170\",\"weight\":\"65.5\"}", today.minusDays(2));

        // setup runs create, start and resume, so the chart starts loading the stored rows at
        // once; settle lets that loading finish.
        ActivityController<BloodSugarChartMainActivity_> controller =
                Robolectric.buildActivity(BloodSugarChartMainActivity_.class).setup();
        BloodSugarChartMainActivity_ chart = controller.get();
        settle();
        View content = chart.findViewById(R.id.content_layout);
        // the table: today's row holds both readings under their situations
        List<String> table = texts(content);
        // The table labels its day rows by month and day, so a reading on 5 March shows as 03-05.
        assertTrue(table.toString(), table.contains(today.toString("MM-dd")));
        assertTrue(table.toString(), table.contains("5.6") && table.contains("8.2"));
        // the header counts them by the default goal (fasting up to 7.0, after a meal up to 10.0): both in range
        assertEquals("0 2 0", ((TextView) chart.findViewById(R.id.mTextHighNum)).getText() + " "
                + ((TextView) chart.findViewById(R.id.mTextNormalNum)).getText() + " " + ((TextView) chart.findViewById(R.id.mTextLowNum)).getText());

        // the daily list shows the readings; a reading opens its edit screen
        tap(content, "每日记录");
        settle();
        // The row holding 8.2 is the situation "2" reading stored at 9:30. The intent it starts
        // must name the blood sugar editor.
        Intent edit = tapRow(chart, content, "8.2");
        assertNotNull(edit);
        assertEquals(EditRcdBloodSugarActivity_.class.getName(), edit.getComponent().getClassName());
        // The editor is built from that same intent so it receives the tapped record. It must stay
        // open, not finish, with the record it was given.
        ActivityController<EditRcdBloodSugarActivity_> editor = Robolectric.buildActivity(EditRcdBloodSugarActivity_.class, edit).setup();
        settle();
        assertTrue(!editor.get().isFinishing());
        editor.pause().stop().destroy();

        // sport: the month's average steps (6200 over 31 days); weight: the latest weight
        tap(chart.findViewById(R.id.mLayoutCategories), "运动");
        settle();
        // 6200 steps on one day averaged over 31 days gives 6200 / 31 = 200, so the sport view
        // must show 200.
        assertTrue(texts(content).toString(), texts(content).contains("200"));
        tap(chart.findViewById(R.id.mLayoutCategories), "体重");
        settle();
        // The height/weight row stored two days back is the only one of its kind, so its 65.5 is
        // the latest weight.
        assertTrue(texts(content).toString(), texts(content).contains("65.5"));
        controller.pause().stop().destroy();

        // all records: each kind opens its own edit screen
        ActivityController<AllRecordActivity_> all = Robolectric.buildActivity(AllRecordActivity_.class).setup();
        settle();
        View list = all.get().findViewById(R.id.mRecordListView);
        // The log line ends with the count of rows in use: two blood readings, one pedometer row
        // and one height/weight row make 4.
        assertTrue(texts(all.get().findViewById(R.id.mTextLog)).get(0).endsWith("记录4条"));
        // The 5.6 row is a blood reading and the 65.5 row is the height/weight record, so two
        // kinds of record must reach two different editors.
        assertEquals(EditRcdBloodSugarActivity_.class.getName(), tapRow(all.get(), list, "5.6").getComponent().getClassName());
        assertEquals(RcdHWActivity_.class.getName(), tapRow(all.get(), list, "65.5").getComponent().getClassName());
        all.pause().stop().destroy();
    }

    @Test
    public void deletedRecordsAndOtherUsersRecordsStayOut() throws Exception {
        // One hour ago keeps all three readings in the past; they are spaced 5 and 10 minutes
        // earlier still.
        DateTime at = DateTime.now().minusHours(1);
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"6.1\",\"bldsugar_situation\":\"8\"}", at);
        Rcd deleted = store(RecordType.BLOOD, "{\"bldsugar_value\":\"7.7\",\"bldsugar_situation\":\"8\"}", at.minusMinutes(5));
        // A deleted flag of "0" takes the row out of use, the opposite of the "1" that
        // RecordJobs.rows selects.
        deleted.setDeleted("0");
        Rcd other = store(RecordType.BLOOD, "{\"bldsugar_value\":\"9.9\",\"bldsugar_situation\":\"8\"}", at.minusMinutes(10));
        // This row is given another user id, so a screen that shows only the current user's
        // records must skip it.
        other.setUser_id("42");
        RcdDao dao = ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getRcdDao();
        // The changes were made on the returned entities in memory, so they reach the database
        // only through these updates.
        dao.update(deleted);
        dao.update(other);

        ActivityController<AllRecordActivity_> all = Robolectric.buildActivity(AllRecordActivity_.class).setup();
        settle();
        List<String> shown = texts(all.get().findViewById(R.id.mRecordListView));
        // Only 6.1 may show: 7.7 is marked deleted and 9.9 belongs to another user.
        assertTrue(shown.toString(), shown.contains("6.1") && !shown.contains("7.7") && !shown.contains("9.9"));
        // The count is 1 of the 3 stored rows.
        assertTrue(texts(all.get().findViewById(R.id.mTextLog)).get(0).endsWith("记录1条"));
        all.pause().stop().destroy();

        // the table counts the day's one random reading
        ActivityController<BloodSugarChartMainActivity_> chart = Robolectric.buildActivity(BloodSugarChartMainActivity_.class).setup();
        settle();
        shown = texts(chart.get().findViewById(R.id.content_layout));
        // Situation "8" counts as one random reading. "2次" or "3次" would mean a skipped row had
        // been counted.
        assertTrue(shown.toString(), shown.contains("1次") && !shown.contains("2次") && !shown.contains("3次"));
        chart.pause().stop().destroy();
    }

    @Test
    public void deletingAReadingBeyondTheDailyListsPageLeavesTheListAsItIs() throws Exception {
        // The date is yesterday at 07:00, and the older reading sits a day before that. The 20
        // later readings run from 07:00 to 10:10 in 10-minute steps (i = 19 gives 190 minutes).
        DateTime yesterday = DateTime.now().minusDays(1).withTime(7, 0, 0, 0);
        Rcd older = store(RecordType.BLOOD, "{\"bldsugar_value\":\"4.4\",\"bldsugar_situation\":\"1\"}", yesterday.minusDays(1));
        for (int i = 0; i < 20; i++) { // a page of later readings
            store(RecordType.BLOOD, "{\"bldsugar_value\":\"6.0\",\"bldsugar_situation\":\"8\"}", yesterday.plusMinutes(10 * i));
        }
        ActivityController<BloodSugarChartMainActivity_> controller = Robolectric.buildActivity(BloodSugarChartMainActivity_.class).setup();
        settle();
        View content = controller.get().findViewById(R.id.content_layout);
        tap(content, "每日记录");
        settle();
        List<String> shown = texts(content);
        // The first load of the daily list holds the later 6.0 readings but not the older 4.4 one.
        assertTrue(shown.toString(), shown.contains("6.0") && !shown.contains("4.4"));

        // the older reading, not loaded yet, is opened and deleted
        ActivityController<EditRcdBloodSugarActivity_> editor = Robolectric.buildActivity(EditRcdBloodSugarActivity_.class,
                EditRcdBloodSugarActivity_.intent(controller.get()).mRcd(older).get()).setup();
        settle();
        // Delete asks for confirmation in a DialogExt, and its OK button carries out the deletion.
        editor.get().findViewById(R.id.mBtnDelete).performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        // 21 rows were in use, so taking the older one out of use leaves 20. The check is waited
        // for because the deletion is not done when the click returns.
        assertTrue(waitFor(() -> RecordJobs.rows(RecordType.BLOOD.intVal()).size() == 20));
        settle();
        // The daily list must be unchanged, since the deleted row was never loaded there.
        assertEquals(shown, texts(content));
        editor.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void theTableIsSentToADoctorOnlyWhenSignedInAndWithADoctor() throws Exception {
        // This local backend serves sign-in, upload and sharing. It is stopped in finally so that
        // a failed assertion does not leave it running.
        BackendServer server = TestScreens.startServer();
        try {
            ActivityController<BloodSugarChartMainActivity_> chart = Robolectric.buildActivity(BloodSugarChartMainActivity_.class).setup();
            settle();
            // not signed in: the login page
            sendToDoctor(chart.get());
            // With no user signed in, the choice starts the login screen, which shows up as the
            // application's next started activity.
            assertEquals(FastLoginActivity_.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

            // signed in, with no doctor of one's own: the way to find one
            TestScreens.signIn(server, "13800138008");
            // A reading is stored and uploadLocalRecord2Server must report success before the
            // table is shared.
            store(RecordType.BLOOD, "{\"bldsugar_value\":\"6.3\",\"bldsugar_situation\":\"1\"}", DateTime.now().minusHours(1));
            assertTrue(SyncService_.getInstance_(chart.get()).uploadLocalRecord2Server());
            sendToDoctor(chart.get());
            // The no-doctor answer comes as a dialog after the server has replied.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还没有专属的私人医生，快去找找看~"));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
            assertEquals(ChinaGoodDoctorActivity_.class.getName(), shadowOf(chart.get()).getNextStartedActivity().getComponent().getClassName());
            // Even without a doctor, the server account now holds exactly one share.
            assertEquals(1, server.store().accountByMobile("13800138008").shares.size());

            // by SMS, on a phone without an SMS app: a toast says so
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // checkActivities(true) above makes Robolectric throw ActivityNotFoundException for an
            // intent that no activity resolves, as on a phone with no SMS app. The screen must
            // turn that into the toast checked next.
            send(chart.get(), "短信");
            assertTrue(waitFor(() -> "您的手机没有短信应用.".equals(ShadowToast.getTextOfLatestToast())));
            chart.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** Taps "send to a doctor" under the table and picks the doctor on the panel. */
    private static void sendToDoctor(Activity chart) throws Exception {
        send(chart, "发送给医生");
    }

    /** Taps "send" under the table and picks the choice on the panel. */
    private static void send(Activity chart, String choice) throws Exception {
        // The send button starts the choice panel for a result, and the shadow hands back that
        // started intent.
        chart.findViewById(R.id.mEffectBtnRcd1).performClick();
        ShadowActivity.IntentForResult panelIntent = shadowOf(chart).getNextStartedActivityForResult();
        // The panel is built from the captured intent so it offers the same choices. Its result
        // code and intent are then passed to the chart with receiveResult, because Robolectric
        // does not carry a result between the two activities by itself.
        ActivityController<PanelToolActivity_> panel = Robolectric.buildActivity(PanelToolActivity_.class, panelIntent.intent).setup();
        tap(panel.get().getWindow().getDecorView(), choice);
        shadowOf(chart).receiveResult(panelIntent.intent, shadowOf(panel.get()).getResultCode(), shadowOf(panel.get()).getResultIntent());
        panel.pause().stop().destroy();
        // Lets the work the chart starts on receiving the result finish before the caller checks
        // it.
        settle();
    }
}
