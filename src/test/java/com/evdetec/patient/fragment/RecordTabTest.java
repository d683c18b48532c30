/*
 * Checks the main screen's record tab against records written straight into the local record table
 * through RecordJobs. settle is called after steps to let queued record work finish. store builds
 * a record row for the signed-in user, and bloodSugar builds its JSON content. openTab starts the
 * main activity and selects the record tab, while findBar and findWeb search the view tree for the
 * tab bar and the chart's web view. Each test writes its data before opening the tab and destroys
 * the activity at the end.
 */
package com.evdetec.patient.fragment;

import static com.alnedex.py.record.RecordJobs.settle;
import static com.evdetec.patient.TestScreens.signIn;
import static com.evdetec.patient.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.bottombar.BottomBar;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.record.RecordJobs;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.BackendTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import backend.Json;
import backend.Store;

/**
 * The record tab: today's chart page gets today's readings, the week's target rate is
 * counted from the stored readings, the step card follows the step broadcast, and each record type
 * has a card showing its latest record (or that there is none).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTabTest extends BackendTestBase {

    /**
     * The mobile of the account signed in by every test here.
     */
    private static final String MOBILE = "13800138005";

    /**
     * Writes one row for the signed-in user, whose id comes from UserUtility, so signIn must run
     * first. The uuid is random, so repeated calls get distinct rows. Action and create times both
     * hold the given millis as a string.
     */
    private static void store(RecordType type, String content, long time) {
        Rcd rcd = new Rcd();
        rcd.setUuid(UUID.randomUUID().toString());
        rcd.setType(String.valueOf(type.intVal()));
        rcd.setContent(content);
        rcd.setActionTime(String.valueOf(time));
        rcd.setCreateTime(String.valueOf(time));
        rcd.setDeleted("1");
        rcd.setUserId(UserUtility_.getInstance_(RuntimeEnvironment.getApplication()).getUserEntity().getUserIdStr());
        RecordJobs.rcdDao().insert(rcd);
    }

    /**
     * A reading taken before lunch, with its situation code looked up in BLOOD_SUGAR_SITUATION.
     * The value stays the given string, so "15.0" is written as "15.0".
     */
    private static String bloodSugar(String value) {
        BloodSugarContent content = new BloodSugarContent();
        content.bldsugar_value = value;
        content.bldsugar_situation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get("午餐前");
        return CommonUtility.JSONObjectUtility.GSON.toJson(content);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the card.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabShowsTodaysChartTheWeeksRateStepsAndTheLatestRecords() throws Exception {
        signIn(mServer, MOBILE);
        long now = System.currentTimeMillis();
        // Two and one seconds ago, so both readings fall today and this week; the 15.0 one is the
        // later.
        store(RecordType.BLOOD, bloodSugar("5.5"), now - 2000);  // on target
        store(RecordType.BLOOD, bloodSugar("15.0"), now - 1000); // too high
        store(RecordType.DRUG, "{\"drugs\":[{\"drug_id\":\"1\",\"drug_name\":\"二甲双胍\",\"drug_dose\":\"2\"}]}", now - 1000);

        ActivityController<MainActivity_> main = openTab();
        // The step card's root view is the whole tab, so every card below is looked up from it.
        View tab = main.get().findViewById(R.id.mRecordStepCardView).getRootView();

        // the week's rate: two readings, one on target
        assertTrue(waitFor(() -> text(tab, R.id.mTextRank).contains("50")));
        // One of two readings on target gives the 50 in the rank text; the times text counts the 2
        // readings.
        assertTrue(text(tab, R.id.mTextTimes).contains("2"));

        // today's chart: once the page has loaded it is given today's readings
        WebView web = findWeb(tab.findViewById(R.id.mX5WebView));
        // The chart page loads by its hash route. Finishing it by hand triggers the updateChart
        // call that hands the readings over as JSON.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("#/record/chart"));
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:updateChart(")));
        String chart = shadowOf(web).getLastLoadedUrl();
        assertTrue(chart, chart.contains("\"bloodSugar\":5.5") && chart.contains("\"bloodSugar\":15.0"));

        // the step card follows the pedometer's broadcast
        main.get().sendBroadcast(new Intent("com.evdetec.patient.step").putExtra("step", 4321));
        // settle lets the card update after the broadcast. Against the 10000 goal, 4321 steps
        // leave 10000 - 4321 = 5679.
        settle();
        View steps = tab.findViewById(R.id.mRecordStepCardView);
        assertEquals("4321", text(steps, R.id.mTextA));
        assertEquals("目标10000，还差5679步", text(steps, R.id.mTextDesc));

        // a card per record type: the drug card shows the latest drug (its unit from the medicine
        // library), the others that there is none
        View drug = tab.findViewById(R.id.mRecordDrugCardView);
        // The stored dose "2" comes out with its unit appended. The sport card, which has no
        // record, shows its empty tip.
        assertTrue(waitFor(() -> text(drug, R.id.mTextA).equals("2片")));
        assertTrue(text(drug, R.id.mTextDesc).contains("二甲双胍"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mRecordSportCardView).findViewById(R.id.mTextEmptyTip).getVisibility());

        // the buttons open the record screens
        tab.findViewById(R.id.mImageAddBloodSugar).performClick();
        // Each check takes its own intent in turn from the main activity's queue of started
        // activities.
        assertEquals(RcdBloodSugarActivity_.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        drug.findViewById(R.id.mLayoutOperation).performClick();
        assertEquals(RcdDrugUseAndInsulinActivity_.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.pause().stop().destroy();
    }

    @Test
    public void yesterdaysStepCoinsAreAddedOnceThoughTheCardIsTappedTwice() throws Exception {
        Store.Account me = signIn(mServer, MOBILE);
        long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
        // The server account's records are changed under that account's lock before the tab opens.
        synchronized (me) {
            me.records.put("steps", Json.obj("type", 11, "deleted", "1", "actionTime", yesterday, "content", Json.obj("steps_cnt", 8000)));
        }
        ActivityController<MainActivity_> main = openTab();
        View steps = main.get().findViewById(R.id.mRecordStepCardView);
        // Yesterday's 8000-step record shows as a claim of 0.8 coins.
        assertTrue(waitFor(() -> text(steps, R.id.mTextOperation).equals("点击领取\n0.8金币")));
        // Tapped twice before anything settles; the total after settle is still 0.8, so the second
        // tap adds nothing.
        steps.findViewById(R.id.mLayoutOperation).performClick();
        steps.findViewById(R.id.mLayoutOperation).performClick();
        assertTrue(waitFor(() -> text(steps, R.id.mTextOperation).startsWith("累计捡到")));
        settle();
        assertEquals("累计捡到\n0.8金币", text(steps, R.id.mTextOperation));
        main.pause().stop().destroy();
    }

    /** The main screen with its centre record button tapped. */
    private static ActivityController<MainActivity_> openTab() throws Exception {
        // setup takes the activity through create, start and resume, and settle lets its startup
        // work finish before the bar is searched.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        settle();
        // Position 2 is the centre record button.
        findBar(main.get().getWindow().getDecorView()).selectTabAtPosition(2, false);
        settle();
        return main;
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void withoutReadingsThisWeekTheTabSaysSoAndTheChartGetsOnlyTheGoal() throws Exception {
        signIn(mServer, MOBILE);
        // Monday of this week at midnight, less one day, falls in last week, so the only reading
        // is left out of the week's count.
        store(RecordType.BLOOD, bloodSugar("6.0"), new org.joda.time.DateTime().withDayOfWeek(1).withTimeAtStartOfDay().minusDays(1).getMillis());
        ActivityController<MainActivity_> main = openTab();
        View tab = main.get().findViewById(R.id.mRecordStepCardView).getRootView();
        assertTrue("last week's reading is not counted",
                waitFor(() -> tab.findViewById(R.id.mTextNoData).getVisibility() == View.VISIBLE));
        // With no data the ranking row is gone and the no-data text shows.
        assertEquals(View.GONE, tab.findViewById(R.id.mLinearRanking).getVisibility());
        WebView web = findWeb(tab.findViewById(R.id.mX5WebView));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:updateChart(")));
        String chart = shadowOf(web).getLastLoadedUrl();
        // The chart call carries empty list and points arrays and no max field, since no reading
        // exists for the week.
        assertTrue(chart, chart.contains("list:[],points:[]") && !chart.contains("max:"));
        main.pause().stop().destroy();
    }

    /**
     * A depth-first search of the view tree; it returns the first BottomBar found, or null if
     * there is none.
     */
    private static BottomBar findBar(View root) {
        if (root instanceof BottomBar) return (BottomBar) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                BottomBar found = findBar(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Looks only at the root and its direct children. It throws AssertionError if neither is a
     * WebView, and ClassCastException if the root is neither a WebView nor a ViewGroup.
     */
    private static WebView findWeb(View root) {
        if (root instanceof WebView) return (WebView) root;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            if (child instanceof WebView) return (WebView) child;
        }
        throw new AssertionError("no web view");
    }
}
