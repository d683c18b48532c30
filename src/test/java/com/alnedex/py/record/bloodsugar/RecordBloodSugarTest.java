/*
 * Enters blood sugar readings through the entry and edit screens the way a user would: pressing
 * keypad keys, choosing a time slot and saving. It then checks the outcome on the stored row from
 * RecordJobs.rows, the toasts, the advice panel and the copy held by the BackendServer from
 * BackendTestBase. type presses keys one at a time and redraws after each one, and open sets a
 * screen up, settles and draws it. adviceFor combines both for a single reading. Saving, syncing
 * and deleting complete after the click, so their results are awaited with waitFor.
 */
package com.alnedex.py.record.bloodsugar;

import static com.alnedex.py.record.RecordJobs.clickText;
import static com.alnedex.py.record.RecordJobs.render;
import static com.alnedex.py.record.RecordJobs.rows;
import static com.alnedex.py.record.RecordJobs.serverRecord;
import static com.alnedex.py.record.RecordJobs.settle;
import static com.evdetec.patient.TestScreens.signIn;
import static com.evdetec.patient.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.record.bloodsugar.activity.EditRcdBloodSugarActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.bloodsugar.view.BloodSugarRemarkView;
import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.BackendTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * A blood-sugar reading typed on the keypad with its time slot and remark is saved, stored,
 * shown with its advice and synced; then edited and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordBloodSugarTest extends BackendTestBase {

    /**
     * The tests sign in with this mobile, and serverRecord finds the server account by it.
     */
    private static final String MOBILE = "13800138006";
    /**
     * The record type value that rows uses to select the blood sugar rows.
     */
    private static final int BLOOD = RecordType.BLOOD.intVal();

    /**
     * Presses one keypad key per character: '.' is the dot key, '<' the delete key, and a digit d
     * is the view whose id is named mTextd. For example, "12.5" presses mText1, mText2, mTextDot,
     * mText5.
     */
    private static void type(Activity screen, String keys) {
        View root = screen.getWindow().getDecorView();
        // No dot key in the window means the keypad is not open yet, so tapping the value field
        // opens it.
        if (root.findViewById(R.id.mTextDot) == null) {
            screen.findViewById(R.id.mTextBloodSugarValue).performClick(); // the keypad opens over the screen
        }
        for (char key : keys.toCharArray()) {
            int id = key == '.' ? R.id.mTextDot : key == '<' ? R.id.mImageDelete
                    : root.getResources().getIdentifier("mText" + key, "id", RuntimeEnvironment.getApplication().getPackageName());
            root.findViewById(id).performClick();
            // The window is drawn after every key, so views that update while drawing show each
            // key before the next one is pressed.
            render(screen);
        }
    }

    private static ActivityController<? extends Activity> open(ActivityController<? extends Activity> controller) throws Exception {
        controller.setup();
        settle(); // the slot of the time of day is selected a moment after the screen opens
        // The screen is drawn once so the first key already meets a drawn screen.
        render(controller.get());
        return controller;
    }

    @Test
    public void aReadingIsSavedWithItsAdviceSyncedEditedAndDeleted() throws Exception {
        signIn(mServer, MOBILE);
        ActivityController<? extends Activity> add = open(Robolectric.buildActivity(RcdBloodSugarActivity_.class,
                RcdBloodSugarActivity_.intent(RuntimeEnvironment.getApplication()).get()));
        Activity screen = add.get();
        screen.findViewById(R.id.ll_nav_right).performClick(); // 保存 with nothing typed
        assertEquals("请输入血糖值", ShadowToast.getTextOfLatestToast());
        // The empty save is refused before any row is written.
        assertTrue(rows(BLOOD).isEmpty());

        // The slot is chosen by its label, and its code is checked on the stored row below.
        clickText(screen, "午餐前");
        type(screen, "12.5");
        assertEquals("12.5", ((TextView) screen.findViewById(R.id.mTextBloodSugarValue)).getText().toString());
        // The remark item opens a remark view inside the same window, so its edit field is found
        // from the decor view.
        screen.findViewById(R.id.mItemLayoutRemark).performClick();
        View remark = screen.getWindow().getDecorView().findViewById(R.id.mEditRemark);
        ((EditText) remark).setText("吃了水果");
        // The remark view has its own save button with the same id as the screen's. Walking up
        // from the edit field to the BloodSugarRemarkView makes findViewById return the remark's
        // button, not the screen's.
        View remarkView = remark;
        while (!(remarkView instanceof BloodSugarRemarkView)) remarkView = (View) remarkView.getParent();
        remarkView.findViewById(R.id.ll_nav_right).performClick(); // the remark's 保存
        // Lets the remark save finish before the reading itself is saved.
        settle();
        screen.findViewById(R.id.ll_nav_right).performClick();     // the reading's 保存

        // The row is stored after the click returns, so the test waits for it to appear.
        assertTrue("stored", waitFor(() -> rows(BLOOD).size() == 1));
        Rcd row = rows(BLOOD).get(0);
        BloodSugarContent content = row.getContent(BloodSugarContent.class);
        assertEquals("12.5", content.bldsugar_value);
        // The stored situation is the code that BLOOD_SUGAR_SITUATION maps the chosen label to.
        assertEquals(BloodSugarContent.BLOOD_SUGAR_SITUATION.get("午餐前"), content.bldsugar_situation);
        assertEquals("吃了水果", row.getNotes());
        assertEquals("记录添加成功", ShadowToast.getTextOfLatestToast());
        // The result panel appears in the window after saving, and its advice text must not be
        // empty.
        TextView advice = (TextView) screen.getWindow().getDecorView().findViewById(R.id.mBloodSugarDescribe);
        assertNotNull("the result panel shows", advice);
        assertFalse(advice.getText().toString().isEmpty());
        // The sync reaches the server later, and serverRecord reads the server's store while
        // holding its lock.
        assertTrue("synced", waitFor(() -> serverRecord(mServer, MOBILE, row.getUuid()) != null));
        Map<String, Object> held = serverRecord(mServer, MOBILE, row.getUuid());
        assertTrue(String.valueOf(held.get("content")).contains("12.5"));
        add.pause().stop().destroy();

        // edit it from the log a day later: 12.5 becomes 6.2, modified now
        long dayAgo = System.currentTimeMillis() - 86400000L;
        // 86400000 ms is 24 hours. Setting the last change a day back on the entity lets the check
        // below prove that editing stamps a new, later time.
        row.setLastModifyTime(String.valueOf(dayAgo));
        ActivityController<? extends Activity> edit = open(Robolectric.buildActivity(EditRcdBloodSugarActivity_.class,
                EditRcdBloodSugarActivity_.intent(RuntimeEnvironment.getApplication()).mRcd(row).get()));
        // The edit screen's keypad is opened and pressed the same way, through type.
        type(edit.get(), "6.2");
        edit.get().findViewById(R.id.ll_nav_right).performClick();
        assertTrue(waitFor(() -> "6.2".equals(rows(BLOOD).get(0).getContent(BloodSugarContent.class).bldsugar_value)));
        // The stored last-change time must now be later than the day-old value.
        assertTrue(Long.parseLong(rows(BLOOD).get(0).getLastModifyTime()) > dayAgo);
        assertEquals("记录修改成功", ShadowToast.getTextOfLatestToast());
        // The edited value must also reach the server.
        assertTrue(waitFor(() -> String.valueOf(serverRecord(mServer, MOBILE, row.getUuid()).get("content")).contains("6.2")));
        edit.pause().stop().destroy();

        // and delete it
        ActivityController<? extends Activity> delete = open(Robolectric.buildActivity(EditRcdBloodSugarActivity_.class,
                EditRcdBloodSugarActivity_.intent(RuntimeEnvironment.getApplication()).mRcd(rows(BLOOD).get(0)).get()));
        // Delete asks for confirmation in a DialogExt; OK deletes the row and closes the editor.
        delete.get().findViewById(R.id.mBtnDelete).performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        // The row drops out of the in-use rows that rows selects.
        assertTrue(waitFor(() -> rows(BLOOD).isEmpty()));
        assertTrue(delete.get().isFinishing());
        // On the server the record remains but carries deleted "0", the same flag local rows use
        // for a removed record.
        assertTrue(waitFor(() -> "0".equals(String.valueOf(serverRecord(mServer, MOBILE, row.getUuid()).get("deleted")))));
        delete.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ rules

    /** On the screen as the phone draws it, the dial shows the typed value and that is saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theFirstSaveOnAFreshScreenStoresTheValueTheDialShows() throws Exception {
        signIn(mServer, MOBILE);
        // With native graphics and a fixed 360x640 dp xhdpi screen, render really draws, so the
        // value typed is the one the dial draws.
        ActivityController<? extends Activity> add = open(Robolectric.buildActivity(RcdBloodSugarActivity_.class,
                RcdBloodSugarActivity_.intent(RuntimeEnvironment.getApplication()).get()));
        type(add.get(), "7.8");
        add.get().findViewById(R.id.ll_nav_right).performClick();
        assertTrue(waitFor(() -> rows(BLOOD).size() == 1));
        // The first save on a fresh screen must store exactly 7.8.
        assertEquals("7.8", rows(BLOOD).get(0).getContent(BloodSugarContent.class).bldsugar_value);
        add.pause().stop().destroy();
    }

    @Test
    public void theKeypadTakesOneDecimalAndNothingOver33() throws Exception {
        ActivityController<? extends Activity> add = open(Robolectric.buildActivity(RcdBloodSugarActivity_.class,
                RcdBloodSugarActivity_.intent(RuntimeEnvironment.getApplication()).get()));
        Activity screen = add.get();
        // 3 is taken, but the 4 would make 34, which is over 33. It is refused with the range
        // toast and the value stays 3.
        type(screen, "34");
        assertEquals("超出血糖录入范围", ShadowToast.getTextOfLatestToast());
        // Starting from 3, the dot gives 3., the first 5 gives 3.5, and the second 5 is refused as
        // a second decimal, so 3.5 remains.
        type(screen, ".55");
        assertEquals("3.5", ((TextView) screen.findViewById(R.id.mTextBloodSugarValue)).getText().toString());
        add.pause().stop().destroy();
    }

    /** Saves the reading in the slot on a new entry screen; returns the advice its result panel shows. */
    private static String adviceFor(String slot, String value) throws Exception {
        ActivityController<? extends Activity> add = open(Robolectric.buildActivity(RcdBloodSugarActivity_.class,
                RcdBloodSugarActivity_.intent(RuntimeEnvironment.getApplication()).get()));
        Activity screen = add.get();
        clickText(screen, slot);
        type(screen, value);
        screen.findViewById(R.id.ll_nav_right).performClick();
        // The advice view exists only once the result panel has been shown after the save.
        assertTrue(waitFor(() -> screen.getWindow().getDecorView().findViewById(R.id.mBloodSugarDescribe) != null));
        String advice = ((TextView) screen.getWindow().getDecorView().findViewById(R.id.mBloodSugarDescribe)).getText().toString();
        add.pause().stop().destroy();
        return advice;
    }

    @Test
    public void theAdviceFollowsTheServersRuleForTheReadingsSlot() throws Exception {
        signIn(mServer, MOBILE);
        // The main screen downloads the advice rules, which land in shared preferences under
        // PREFKEY_MEDICINE_LOGIC_LIST before any reading is entered.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup(); // it fetches the rules
        assertTrue(waitFor(() -> !CommonUtility.SharedPreferencesUtility.getString(main.get(), "PREFKEY_MEDICINE_LOGIC_LIST", "").isEmpty()));
        TextView welcome = (TextView) main.get().findViewById(R.id.mTextLabelWelcome);
        // Waiting for the welcome label means the home tab's own request has answered, so none of
        // the main screen's work is still pending when it is destroyed.
        assertTrue("the home tab's blood sugar card answered before the screen closes", waitFor(() -> welcome.length() > 0));
        main.pause().stop().destroy();
        // Three slot and value pairs are checked against the expected advice: 5.0 fasting, 3.4
        // before lunch and 11.7 before bed.
        assertEquals("超赞哦！\n您的血糖控制很好\n请继续保持~", adviceFor("空腹", "5.0"));
        assertEquals("亲，血糖偏低，请吃点东西，15分钟后复测血糖哦~", adviceFor("午餐前", "3.4"));
        assertTrue(adviceFor("睡前", "11.7").startsWith("亲，您的血糖高了"));
    }

    @Test
    public void offlineTheReadingIsKeptUntilItCanBeSynced() throws Exception {
        signIn(mServer, MOBILE);
        // The connectivity manager's shadow is given no active network, so the app sees the phone
        // as offline.
        android.net.ConnectivityManager net = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(net).setActiveNetworkInfo(null);
        ActivityController<? extends Activity> add = open(Robolectric.buildActivity(RcdBloodSugarActivity_.class,
                RcdBloodSugarActivity_.intent(RuntimeEnvironment.getApplication()).get()));
        type(add.get(), "5.6");
        add.get().findViewById(R.id.ll_nav_right).performClick();
        assertTrue(waitFor(() -> rows(BLOOD).size() == 1));
        // Settles so that any sync attempt has run before the row's state is read.
        settle();
        Rcd row = rows(BLOOD).get(0);
        assertEquals("2", row.getState()); // changed here, not yet on the server
        // Nothing has reached the server.
        assertEquals(null, serverRecord(mServer, MOBILE, row.getUuid()));
        add.pause().stop().destroy();
    }
}
