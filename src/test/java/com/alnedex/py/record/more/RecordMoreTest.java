/*
 * Drives the blood pressure, height and weight, HbA1c, lab sheet and remark phrase screens under
 * Robolectric, against the backend that BackendTestBase provides as mServer. Screens are opened
 * through open, which lets their rulers settle; drag sets a ruler's value, save taps the action
 * bar's right button, and tip reads and closes any warning dialog. Each saved record is read back
 * from rows as JSON text and then checked on the server with synced, which polls serverRecord.
 * Results between screens are handed over by hand with receiveResult, and lab photos are real PNG
 * files written to the cache directory.
 */
package com.alnedex.py.record.more;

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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.record.RecordJobs;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;
import com.alnedex.py.record.more.check.activity.RcdHBAActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.py.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.alnedex.py.record.phrases.activity.AddPhrasesActivity_;
import com.alnedex.py.record.phrases.activity.DeletePhraseActivity_;
import com.alnedex.py.record.phrases.activity.PhrasesListActivity_;
import com.alnedex.py.widget.ruler.RulerHorizontalScrollView;
import com.evdetec.patient.R;
import com.evdetec.patient.BackendTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Blood pressure, height and weight, HbA1c and a lab sheet with photos are recorded,
 * stored and synced; remark phrases are added, listed, picked into a remark and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordMoreTest extends BackendTestBase {

    /**
     * Mobile number used both to sign in and to find records on the server, so the two must stay
     * the same.
     */
    private static final String MOBILE = "13800138014";

    /**
     * Builds and sets up the activity, then gives its rulers time to reach their starting values
     * before the test reads or drags them.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The rulers move to their starting values a moment after they are laid out, scrolling
        // there frame by frame.
        for (int i = 0; i < 5; i++) {
            render(controller.get());
            settle();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        return controller;
    }

    /**
     * Each screen here extends PDBaseActivity, whose action bar's right button saves or confirms.
     */
    private static void save(Activity screen) {
        ((PDBaseActivity) screen).mActionBar.getNavRightLayout().performClick();
    }

    /**
     * Returns the joined texts of the newest DialogExt and dismisses it, so the screen underneath
     * can be used again.
     */
    private static String tip() {
        DialogExt dialog = (DialogExt) ShadowDialog.getLatestDialog();
        String text = RecordJobs.textsOf(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return text;
    }

    /** Drags a ruler to the value: its scale has a mark per rate every 5 dp from its minimum. */
    private static void drag(Activity screen, int ruler, float min, float rate, float value) {
        RulerHorizontalScrollView scroll = screen.findViewById(ruler).findViewById(R.id.mHsvRuler);
        // The gap is 5 dp converted to pixels, which is the distance between two marks.
        float gap = screen.getResources().getDimensionPixelSize(R.dimen.size_dp_5);
        // For example, 135 on the pressure ruler with minimum 20 and rate 1 is 115 marks, so it
        // scrolls 115 × gap pixels; 65.5 with minimum 2 and rate 0.1 is 635 marks.
        scroll.scrollTo(Math.round((value - min) / rate * gap), 0);
    }

    /**
     * Fails the test if the row never reaches the server, then fetches the server's copy once more
     * and returns it.
     */
    private Map<String, Object> synced(Rcd row) throws Exception {
        assertTrue("synced", waitFor(() -> serverRecord(mServer, MOBILE, row.getUuid()) != null));
        return serverRecord(mServer, MOBILE, row.getUuid());
    }

    @Test
    public void pressureHeightWeightHbA1cAndALabSheetAreRecordedAndSynced() throws Exception {
        signIn(mServer, MOBILE);
        android.content.Context ctx = RuntimeEnvironment.getApplication();

        ActivityController<RcdBloodPressureActivity_> pressure = open(RcdBloodPressureActivity_.class,
                RcdBloodPressureActivity_.intent(ctx).get());
        save(pressure.get()); // both rulers start at 100
        // Equal systolic and diastolic values are refused with a tip.
        assertTrue(tip().contains("收缩压要比舒张压高"));
        drag(pressure.get(), R.id.mHypertensionRule, 20, 1, 135);
        drag(pressure.get(), R.id.mHypotensionRule, 20, 1, 85);
        // The value label follows the scroll, which shows the drag landed exactly on 135.
        assertEquals("135", ((TextView) pressure.get().findViewById(R.id.mTextHypertension)).getText().toString());
        save(pressure.get());
        Rcd bp = rows(RecordType.BLDPRESSURE.intVal()).get(0);
        // Content is JSON text with each value stored as a string.
        assertTrue(bp.getContent(), bp.getContent().contains("\"bldpressure_h_value\":\"135\"")
                && bp.getContent().contains("\"bldpressure_l_value\":\"85\""));
        assertTrue(String.valueOf(synced(bp).get("content")).contains("135"));
        pressure.pause().stop().destroy();

        ActivityController<RcdHWActivity_> hw = open(RcdHWActivity_.class, RcdHWActivity_.intent(ctx).get());
        // Only the weight is dragged, so the height saved below is the ruler's starting 170.0.
        drag(hw.get(), R.id.mWeightRule, 2, 0.1f, 65.5f);
        save(hw.get());
        Rcd height = rows(RecordType.WH.intVal()).get(0);
        assertTrue(height.getContent(), height.getContent().contains("\"height\":\"170.0\"")
                && height.getContent().contains("\"weight\":\"65.5\""));
        synced(height);
        hw.pause().stop().destroy();

        ActivityController<RcdHBAActivity_> hba = open(RcdHBAActivity_.class, RcdHBAActivity_.intent(ctx).get());
        // On the HbA1c ruler (minimum 1, rate 0.1), 7.2 is (7.2 − 1) / 0.1 = 62 marks.
        drag(hba.get(), R.id.mRuleLayout, 1, 0.1f, 7.2f);
        save(hba.get());
        Rcd a1c = rows(RecordType.HBA.intVal()).get(0);
        assertTrue(a1c.getContent(), a1c.getContent().contains("\"hba1c\":\"7.2\""));
        synced(a1c);
        hba.pause().stop().destroy();

        // a lab sheet: two photos from the album
        ActivityController<RcdCheckActivity_> check = open(RcdCheckActivity_.class, RcdCheckActivity_.intent(ctx).get());
        // Saving before any photo is chosen only raises a tip.
        save(check.get());
        assertTrue(tip().contains("请先选择上传的照片"));
        check.get().findViewById(R.id.effectBtn_upload_pic).performClick();
        // The upload button opens the album for a result; this intent is reused when the result is
        // handed back.
        Intent album = shadowOf(check.get()).getNextStartedActivityForResult().intent;
        assertNotNull(album);
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"sheet1.png", "sheet2.png"}) {
            File file = new File(ctx.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Small 8×8 PNG files are enough for the upload to have real images to send.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(file.getAbsolutePath());
        }
        // The picked photos come back as a list of file paths under the identity_filepath extra.
        shadowOf(check.get()).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("identity_filepath", photos));
        save(check.get());
        Rcd sheet = rows(RecordType.EXAM.intVal()).get(0);
        // Both photo paths are kept on the local row.
        assertEquals(2, sheet.getUploadPictures().length);
        // Polls until the server's copy of the record lists both pictures.
        assertTrue("the photos are uploaded", waitFor(() -> {
            Map<String, Object> held = serverRecord(mServer, MOBILE, sheet.getUuid());
            return held != null && held.get("pictures") instanceof List && ((List<?>) held.get("pictures")).size() == 2;
        }));
        // The store is locked while it is read, because the server handles requests on other
        // threads.
        synchronized (mServer.store()) {
            // Each photo counts as one upload for the account.
            assertEquals(2, mServer.store().accountByMobile(MOBILE).uploads.size());
        }
        check.pause().stop().destroy();
    }

    @Test
    public void remarkPhrasesAreAddedPickedIntoTheRemarkAndDeleted() throws Exception {
        signIn(mServer, MOBILE);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ActivityController<RcdBloodPressureActivity_> pressure = open(RcdBloodPressureActivity_.class,
                RcdBloodPressureActivity_.intent(ctx).get());
        // The phrase area opens the phrase list for a result.
        pressure.get().findViewById(R.id.mLayoutOftenStatement).performClick();
        Intent listIntent = shadowOf(pressure.get()).getNextStartedActivityForResult().intent;
        assertEquals(PhrasesListActivity_.class.getName(), listIntent.getComponent().getClassName());
        ActivityController<PhrasesListActivity_> list = Robolectric.buildActivity(PhrasesListActivity_.class, listIntent).setup();
        save(list.get()); // 确定 with nothing ticked
        assertTrue(tip().contains("请选择常用语"));

        // The empty phrase comes first to check that it is refused with the screen left open; the
        // other two are saved.
        for (String phrase : new String[]{"", "起床后测量", "服药前测量"}) {
            list.get().findViewById(R.id.itemLayout_add_phrase).performClick();
            Intent add = shadowOf(list.get()).getNextStartedActivity();
            assertEquals(AddPhrasesActivity_.class.getName(), add.getComponent().getClassName());
            ActivityController<AddPhrasesActivity_> adding = Robolectric.buildActivity(AddPhrasesActivity_.class, add).setup();
            ((EditText) adding.get().findViewById(R.id.mEditOftenContent)).setText(phrase);
            save(adding.get());
            if (phrase.isEmpty()) {
                assertTrue(tip().contains("请输入常用语内容"));
                assertFalse(adding.get().isFinishing());
            } else {
                assertTrue(adding.get().isFinishing());
            }
            adding.pause().stop().destroy();
        }
        ListView phrases = list.get().findViewById(R.id.mPhrasesList);
        shadowOf(phrases).populateItems();
        assertEquals("two phrases and the footer", 3, phrases.getCount());
        // Ticking one phrase and confirming finishes the list with that phrase as its result.
        shadowOf(phrases).findItemContainingText("服药前测量").performClick();
        save(list.get());
        assertTrue(list.get().isFinishing());
        // The list's result is passed to the pressure screen by hand, as with the other screens.
        shadowOf(pressure.get()).receiveResult(listIntent, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
        list.pause().stop().destroy();
        InnerScrollEditText remark = pressure.get().findViewById(R.id.mInnerEditText);
        // The picked phrase becomes the remark's content.
        assertEquals("服药前测量", remark.getContent());

        // delete one of them
        ActivityController<DeletePhraseActivity_> delete = Robolectric.buildActivity(DeletePhraseActivity_.class,
                DeletePhraseActivity_.intent(ctx).mPhraseType("KEY_NOTE_BLDPRESSURE").get()).setup();
        ListView deletable = delete.get().findViewById(R.id.mPhrasesList);
        shadowOf(deletable).populateItems();
        shadowOf(deletable).findItemContainingText("起床后测量").performClick();
        save(delete.get());
        assertTrue(delete.get().isFinishing());
        delete.pause().stop().destroy();
        // Reopening the list with the original intent reloads the phrases from storage.
        ActivityController<PhrasesListActivity_> again = Robolectric.buildActivity(PhrasesListActivity_.class, listIntent).setup();
        ListView left = again.get().findViewById(R.id.mPhrasesList);
        // One phrase and the footer remain after the deletion.
        assertEquals(2, left.getCount());
        // The surviving phrase is now the first item.
        assertEquals("服药前测量", ((com.alnedex.pd.db.entity.Notes) left.getAdapter().getItem(0)).getValue());
        again.pause().stop().destroy();
        pressure.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void aRecordOpenedFromTheLogShowsItsValueAndIsDeletedOnTheServerToo() throws Exception {
        signIn(mServer, MOBILE);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ActivityController<RcdHBAActivity_> hba = open(RcdHBAActivity_.class, RcdHBAActivity_.intent(ctx).get());
        // Saved without dragging, so the ruler's default 6.0 is what gets stored.
        save(hba.get());
        hba.pause().stop().destroy();
        Rcd a1c = rows(RecordType.HBA.intVal()).get(0);
        assertTrue(a1c.getContent(), a1c.getContent().contains("\"hba1c\":\"6.0\""));
        synced(a1c);

        // Passing mRcd opens the screen on the existing record instead of a new one.
        ActivityController<RcdHBAActivity_> edit = open(RcdHBAActivity_.class, RcdHBAActivity_.intent(ctx).mRcd(a1c).get());
        TextView value = edit.get().findViewById(R.id.mTextHBAValue);
        assertTrue("the ruler moves to the stored value", waitFor(() -> "6.0".equals(value.getText().toString())));
        // Delete asks for confirmation, and tapping OK removes the local row and finishes the
        // screen.
        edit.get().findViewById(R.id.mBtnDelete).performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        settle();
        assertTrue(edit.get().isFinishing());
        assertTrue(rows(RecordType.HBA.intVal()).isEmpty());
        // The record stays on the server, so the wait is on its deleted field reading 0.
        assertTrue(waitFor(() -> "0".equals(String.valueOf(serverRecord(mServer, MOBILE, a1c.getUuid()).get("deleted")))));
        edit.pause().stop().destroy();
    }
}
