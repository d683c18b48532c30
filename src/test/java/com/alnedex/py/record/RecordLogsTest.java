package com.alnedex.py.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.py.record.bloodsugar.activity.EditRcdBloodSugarActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Job 8: the blood sugar table, curve and daily list, the sport and weight charts and the list of
 * all records, read from the records stored on the phone, each record opening its edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordLogsTest {

    private static final String NOBODY = "-1001";

    /** Stores a record of the user nobody (no sign-in), as a record screen saves it. */
    static Rcd store(RecordType type, String content, DateTime at) {
        Rcd rcd = new Rcd();
        rcd.setUuid(UUID.randomUUID().toString());
        rcd.setUser_id(NOBODY);
        rcd.setType(String.valueOf(type.intVal()));
        rcd.setContent(content);
        rcd.setActionTime(String.valueOf(at.getMillis()));
        rcd.setCreateTime(String.valueOf(at.getMillis()));
        rcd.setDeleted("1");
        rcd.setState("2");
        ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getRcdDao().insert(rcd);
        return rcd;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown texts under root, in order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                texts.addAll(texts(adapter.getView(i, null, list)));
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the shown view with the text (or its clickable parent). */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the shown list under root whose texts hold text; returns the screen it opens. */
    static Intent tapRow(Activity activity, View root, String text) {
        ListView list = shownList(root, text);
        assertNotNull("a list shows " + text, list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        return null;
    }

    private static ListView shownList(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ListView) {
            return texts(root).contains(text) ? (ListView) root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theLogsChartsAndListShowTheStoredRecordsAndOpenThem() throws Exception {
        DateTime today = DateTime.now().withTime(9, 30, 0, 0);
        if (today.isAfterNow()) {
            today = today.minusDays(1);
        }
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"5.6\",\"bldsugar_situation\":\"1\"}", today.withTime(7, 0, 0, 0));
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"8.2\",\"bldsugar_situation\":\"2\"}", today);
        store(RecordType.PEDOMETER, "{\"steps_cnt\":\"6200\"}", today.minusDays(1));
        store(RecordType.WH, "{\"height\":\"170\",\"weight\":\"65.5\"}", today.minusDays(2));

        ActivityController<BloodSugarChartMainActivity_> controller =
                Robolectric.buildActivity(BloodSugarChartMainActivity_.class).setup();
        BloodSugarChartMainActivity_ chart = controller.get();
        settle();
        View content = chart.findViewById(R.id.content_layout);
        // the table: today's row holds both readings under their situations
        List<String> table = texts(content);
        assertTrue(table.toString(), table.contains(today.toString("MM-dd")));
        assertTrue(table.toString(), table.contains("5.6") && table.contains("8.2"));

        // the daily list shows the readings; a reading opens its edit screen
        tap(content, "每日记录");
        settle();
        Intent edit = tapRow(chart, content, "8.2");
        assertNotNull(edit);
        assertEquals(EditRcdBloodSugarActivity_.class.getName(), edit.getComponent().getClassName());
        ActivityController<EditRcdBloodSugarActivity_> editor = Robolectric.buildActivity(EditRcdBloodSugarActivity_.class, edit).setup();
        settle();
        assertTrue(!editor.get().isFinishing());
        editor.pause().stop().destroy();

        // sport: the month's average steps (6200 over 31 days); weight: the latest weight
        tap(chart.findViewById(R.id.mLayoutCategories), "运动");
        settle();
        assertTrue(texts(content).toString(), texts(content).contains("200"));
        tap(chart.findViewById(R.id.mLayoutCategories), "体重");
        settle();
        assertTrue(texts(content).toString(), texts(content).contains("65.5"));
        controller.pause().stop().destroy();

        // all records: each kind opens its own edit screen
        ActivityController<AllRecordActivity_> all = Robolectric.buildActivity(AllRecordActivity_.class).setup();
        settle();
        View list = all.get().findViewById(R.id.mRecordListView);
        assertTrue(texts(all.get().findViewById(R.id.mTextLog)).get(0).endsWith("记录4条"));
        assertEquals(EditRcdBloodSugarActivity_.class.getName(), tapRow(all.get(), list, "5.6").getComponent().getClassName());
        assertEquals(RcdHWActivity_.class.getName(), tapRow(all.get(), list, "65.5").getComponent().getClassName());
        all.pause().stop().destroy();
    }
}
