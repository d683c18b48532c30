/*
 * Stores records of several kinds through the job driver and checks the spreadsheet backup from
 * the data screen by reading it back with JXL. The backup's file path is taken from the success
 * dialog's text. The sync path is checked too: it asks for a login first, reports a missing
 * network, and on Wi-Fi uploads every local record, including those stored before the login. Two
 * more tests cover a file that cannot be written and storage that is not mounted.
 */
package com.evdetec.patient.personal;

import static com.alnedex.py.JobDriver.settle;
import static com.alnedex.py.JobDriver.store;
import static com.alnedex.py.JobDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evdetec.patient.TestScreens.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.personal.activity.DataSyncActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.personal.activity.DataActivity_;
import com.evdetec.patient.TestScreens;
import com.evdetec.patient.BackendTestBase;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Every stored record backed up into a spreadsheet that reads back, and the records
 * synced with the server by hand from the data screen (after a login).
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest extends BackendTestBase {

    private static final String MOBILE = "13800138018";

    /** The text of the dialog shown last, once one is shown. */
    private static List<String> dialogTexts() throws Exception {
        // Waits until a dialog is showing; waitFor may give up, so the next line fails clearly if
        // no dialog exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("a dialog", ShadowDialog.getLatestDialog() != null);
        // Gathers the texts under the dialog's decor view, in the order the job driver's texts
        // collects them.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Backs up from the data screen; returns the spreadsheet the success dialog names. */
    private static Workbook backUp(DataActivity_ data) throws Exception {
        // Reports external storage as mounted, which the backup needs to write a file at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        data.findViewById(R.id.item_export).performClick();
        String tip = dialogTexts().get(0);
        // The message is a fixed prefix, the file path, and a one-character suffix after ".xls".
        assertTrue(tip, tip.startsWith("备份成功!文件保存在") && tip.endsWith(".xls下"));
        // Cuts the prefix and the last character, so a tip of prefix + "/a/b.xls" + suffix yields
        // "/a/b.xls".
        return Workbook.getWorkbook(new File(tip.substring("备份成功!文件保存在".length(), tip.length() - 1)));
    }

    @Test
    public void aMoodWithoutItsValueLeavesTheRestOfTheBackupAndAnExerciseKeepsItsName() throws Exception {
        // Records at a fixed time, one hour apart, make their newest-first order in the sheet
        // known.
        DateTime at = new DateTime(2026, 3, 2, 7, 30);
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"6.8\",\"bldsugar_situation\":\"1\"}", at);
        store(RecordType.EXERCISE, "{\"exercise_name\":\"散步\",\"exercise_duration\":\"30\"}", at.plusHours(1));
        // A mood stored with an empty body has no value to export.
        store(RecordType.MOOD, "{}", at.plusHours(2));
        ActivityController<DataActivity_> controller = Robolectric.buildActivity(DataActivity_.class).setup();
        Workbook book = backUp(controller.get());
        Sheet sheet = book.getSheet("所有记录");
        // Four rows: the header plus the three records.
        assertEquals(4, sheet.getRows());
        // In JXL a cell is addressed as (column, row): row 1 is the newest record, the mood, whose
        // column 16 is empty. Rows 2 and 3 still hold the exercise name and the blood sugar value.
        assertEquals("", sheet.getCell(16, 1).getContents());
        assertEquals("散步", sheet.getCell(9, 2).getContents());
        assertEquals("6.8", sheet.getCell(2, 3).getContents());
        book.close();
        // Tears the screen down through its lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theRecordsAreBackedUpToASpreadsheetAndSyncedByHand() throws Exception {
        DateTime at = new DateTime(2026, 3, 2, 7, 30);
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"6.8\",\"bldsugar_situation\":\"1\"}", at);
        store(RecordType.WH, "{\"height\":\"170\",\"weight\":\"65\"}", at.plusHours(1));
        store(RecordType.PEDOMETER, "{\"steps_cnt\":\"5000\"}", at.plusHours(2));

        ActivityController<DataActivity_> controller = Robolectric.buildActivity(DataActivity_.class).setup();
        DataActivity_ data = controller.get();
        Workbook book = backUp(data);
        Sheet sheet = book.getSheet("所有记录");
        assertEquals(4, sheet.getRows());
        // Row 0 is the header; column 2 holds the blood sugar with its unit.
        assertEquals("血糖/mmol/L", sheet.getCell(2, 0).getContents());
        // newest first: steps, weight, blood sugar
        assertEquals("5000", sheet.getCell(11, 1).getContents());
        assertEquals("65", sheet.getCell(14, 2).getContents());
        assertEquals("170", sheet.getCell(15, 2).getContents());
        // The oldest record's date and time fill columns 0 and 1, and its situation code 1 is
        // written as a word in column 3.
        assertEquals("2026-03-02", sheet.getCell(0, 3).getContents());
        assertEquals("07:30", sheet.getCell(1, 3).getContents());
        assertEquals("6.8", sheet.getCell(2, 3).getContents());
        assertEquals("空腹", sheet.getCell(3, 3).getContents());
        book.close();
        // The dismissed dialog is no longer showing, so the next dialogTexts call waits for a new
        // one instead of reading this one.
        ShadowDialog.getLatestDialog().dismiss();

        // sync asks for the login first
        data.findViewById(R.id.item_sync).performClick();
        // Without a login, sync starts the login screen.
        assertEquals(LoginActivity_.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());

        TestScreens.signIn(mServer, MOBILE);
        // A record stored after the login, whose upload the sync is then checked for.
        Rcd mine = store(RecordType.BLOOD, "{\"bldsugar_value\":\"7.1\",\"bldsugar_situation\":\"3\"}", DateTime.now().minusHours(1));
        data.findViewById(R.id.item_sync).performClick();
        Intent sync = shadowOf(data).getNextStartedActivity();
        ActivityController<DataSyncActivity_> syncScreen = Robolectric.buildActivity(DataSyncActivity_.class, sync).setup();
        // without a network it says so; on Wi-Fi it syncs
        syncScreen.get().findViewById(R.id.mImgSync).performClick();
        // With no active network the sync screen shows a dialog saying so instead of syncing.
        assertTrue(dialogTexts().contains("没有检测到任何网络！"));
        ShadowDialog.getLatestDialog().dismiss();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network to the connectivity manager so the next tap syncs.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        syncScreen.get().findViewById(R.id.mImgSync).performClick();
        long userId = mServer.store().accountByMobile(MOBILE).id;
        // The upload is asynchronous; the wait's result is ignored and the assertion below fails
        // if it never arrived.
        waitFor(() -> mServer.store().account(userId).records.containsKey(mine.getUuid()));
        assertTrue(mServer.store().account(userId).records.containsKey(mine.getUuid()));
        // the records kept before the login became the user's and went up with it
        assertEquals(4, mServer.store().account(userId).records.size());
        syncScreen.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void aBackupThatCannotBeWrittenSaysItFailed() throws Exception {
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"6.8\",\"bldsugar_situation\":\"1\"}", DateTime.now().minusHours(1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A folder is created at the path the backup writes to, so writing there fails; mkdirs
        // returns true only if the folder did not exist before.
        assertTrue("a folder stands where the file goes", new File(CommonUtility.FileUtility.getDateDocumentPath()).mkdirs());
        ActivityController<DataActivity_> controller = Robolectric.buildActivity(DataActivity_.class).setup();
        controller.get().findViewById(R.id.item_export).performClick();
        assertEquals("备份失败，请稍后重试", dialogTexts().get(0));
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutAStorageCardNothingIsBackedUp() throws Exception {
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"6.8\",\"bldsugar_situation\":\"1\"}", DateTime.now().minusHours(1));
        // Storage reported as removed stops the backup before any file or dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ActivityController<DataActivity_> controller = Robolectric.buildActivity(DataActivity_.class).setup();
        controller.get().findViewById(R.id.item_export).performClick();
        // Lets pending work run so the toast has been shown.
        settle();
        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        controller.pause().stop().destroy();
    }
}
