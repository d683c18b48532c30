/*
 * Seeds readings straight into the database, opens the comparative analysis screen and checks the
 * figures it shows for the current and previous periods and in its report. It also follows the
 * risk buttons through login and on to the pages they open. Each step builds a screen with
 * Robolectric, settles the main looper, reads shown texts or taps by text through JobDriver, and
 * tears the screen down. Started screens are taken from the started-activity queue, and the web
 * screens are opened from those intents only to read the URL their web view loads.
 */
package com.alnedex.py.analysis;

import static com.alnedex.py.JobDriver.settle;
import static com.alnedex.py.JobDriver.store;
import static com.alnedex.py.JobDriver.tap;
import static com.alnedex.py.JobDriver.tapRow;
import static com.alnedex.py.JobDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.pd.activity.WebViewHelpActivity_;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.R;
import com.alnedex.py.analysis.activity.ComparativeAnalysisActivity_;
import com.alnedex.py.record.bloodsugar.activity.EditRcdBloodSugarActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.py.risk.activity.RiskAssessmentActivity_;
import com.alnedex.py.risk.activity.RiskComplicationActivity_;
import com.alnedex.py.risk.activity.RiskComplicationDetailActivity_;
import com.alnedex.py.web.WebOperateActivity_;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.TestScreens;
import com.evdetec.patient.BackendTestBase;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The comparison of blood sugar periods and the report, from the stored records; and
 * the complication risk screens opening their assessment pages in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest extends BackendTestBase {

    /**
     * The phone number used to sign in against the test backend.
     */
    private static final String MOBILE = "13800138009";

    /** The URL the web view of the started web page screen loads. */
    private static String loadedUrl(Intent started) throws Exception {
        return loadedUrl(started, WebOperateActivity_.class);
    }

    /**
     * Asserts that an intent was started and that it targets the expected screen. It then opens
     * that screen from the intent, lets it settle, and reads the last URL its web view loaded
     * before destroying it.
     */
    private static String loadedUrl(Intent started, Class<? extends Activity> screen) throws Exception {
        assertNotNull("a page opens", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<? extends Activity> web = Robolectric.buildActivity(screen, started).setup();
        settle();
        // The layout's web view is a wrapper whose first child is the platform WebView, so the
        // loaded URL is read from that child's Robolectric shadow.
        com.tencent.smtt.sdk.WebView view = (com.tencent.smtt.sdk.WebView) web.get().findViewById(R.id.mWebView);
        String url = shadowOf((android.webkit.WebView) view.getChildAt(0)).getLastLoadedUrl();
        web.pause().stop().destroy();
        return url;
    }

    @Test
    public void theComparisonAndReportAreComputedFromTheStoredReadings() throws Exception {
        // Times are anchored five minutes before now, so every stored time lies in the past when
        // the screen reads it.
        DateTime now = DateTime.now().minusMinutes(5);
        // 6.0 and 9.0, at one and two days back, fall in the current week; 5.0, at nine days back,
        // is the only reading of the week before.
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"6.0\",\"bldsugar_situation\":\"1\"}", now.minusDays(1));
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"9.0\",\"bldsugar_situation\":\"8\"}", now.minusDays(2));
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"5.0\",\"bldsugar_situation\":\"1\"}", now.minusDays(9));
        store(RecordType.WH, "{\"height\":\"170\",\"weight\":\"66\"}", now.minusDays(3));
        store(RecordType.MEAL, "{\"meal_cal\":\"116\",\"meal_sugar\":\"25.9\"}", now.minusDays(4));

        ActivityController<ComparativeAnalysisActivity_> controller =
                Robolectric.buildActivity(ComparativeAnalysisActivity_.class).setup();
        Activity screen = controller.get();
        settle();
        View root = screen.getWindow().getDecorView();
        List<String> shown = texts(root);
        // this week: 2 readings averaging 7.5; the week before: 1 reading of 5.0
        assertTrue(shown.toString(), shown.contains("7.5") && shown.contains("5.0") && shown.contains("2"));
        // The rise of 2.5 in the summary is 7.5 minus 5.0.
        assertTrue(shown.toString(), shown.contains("平均血糖较上一周期上升 2.5 mmol/L，达标率上升 0%。"));
        // a record of the period opens its edit screen
        Intent edit = tapRow(screen, root, "9.0");
        // tapRow returns the intent without starting it, so only its target class is compared. The
        // row with 66 is the height and weight record stored three days back.
        assertEquals(EditRcdBloodSugarActivity_.class.getName(), edit.getComponent().getClassName());
        assertEquals(RcdHWActivity_.class.getName(), tapRow(screen, root, "66").getComponent().getClassName());

        // the health tab's report: the last week's figures
        tap(screen.findViewById(R.id.mTabLayout), "健康分析");
        // The settle lets the report load before its texts are read again.
        settle();
        shown = texts(root);
        // Both readings of the current week appear in the report; the older 5.0 is not checked
        // here.
        assertTrue(shown.toString(), shown.contains("6.0") && shown.contains("9.0"));
        // more analysis: the latest weight
        tap(root, "更多分析");
        settle();
        // The single weight record, 66, is the latest weight and is shown with its comparison
        // message.
        assertTrue(texts(root).toString(), texts(root).contains("66") && texts(root).contains("与上次持平"));
        // the daily food average over 30 days: one meal of 116 kcal
        assertEquals(116f / 30, Float.parseFloat(((TextView) screen.findViewById(R.id.mTextFoodHeat)).getText().toString()), 0.01f);
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutRecentReadingsThereIsNothingToCompareAndNoHbA1cEstimate() throws Exception {
        // A reading from 20 days back is outside both of the weeks compared by default.
        store(RecordType.BLOOD, "{\"bldsugar_value\":\"8.0\",\"bldsugar_situation\":\"1\"}", DateTime.now().minusDays(20));
        ActivityController<ComparativeAnalysisActivity_> controller =
                Robolectric.buildActivity(ComparativeAnalysisActivity_.class).setup();
        Activity screen = controller.get();
        settle();
        View root = screen.getWindow().getDecorView();
        assertTrue(texts(root).contains("这段时间没有血糖记录，坚持测血糖才能看到变化。"));
        assertTrue(texts(root).contains("--"));
        // the last 30 days hold the reading
        ListView records = (ListView) screen.findViewById(R.id.mListRecords);
        // Row 0 is built fresh from the adapter and its month view is clicked directly. The check
        // that follows shows the reading inside the 30-day period and no readings in the period
        // before it.
        records.getAdapter().getView(0, null, records).findViewById(R.id.mTextPeriodMonth).performClick();
        assertTrue(texts(root).toString(), texts(root).contains("8.0") && texts(root).contains("上一周期没有血糖记录，暂时无法对比。"));

        tap(screen.findViewById(R.id.mTabLayout), "健康分析");
        settle();
        // A single reading is too few for the estimate, so the message is shown in place of a
        // value.
        assertTrue(texts(root).contains("近3个月每月至少记录10次血糖，才能估算糖化血红蛋白"));
        controller.pause().stop().destroy();
    }

    @Test
    public void theRiskScreensOpenTheirAssessmentPagesOnceSignedIn() throws Exception {
        // not signed in: the assessment asks for the login first
        ActivityController<RiskAssessmentActivity_> risk = Robolectric.buildActivity(RiskAssessmentActivity_.class).setup();
        risk.get().findViewById(R.id.mEffectBtnSubmitBloodSugar).performClick();
        // Before sign-in, the click starts the login screen. Reading the intent removes it from
        // the queue, so later reads only see intents started after it.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FastLoginActivity_.class.getName(), login.getComponent().getClassName());
        risk.pause().stop().destroy();

        // The assessment screen is built anew after sign-in, and its click is expected to open a
        // web page whose URL ends with the type 1 assessment code.
        TestScreens.signIn(mServer, MOBILE);
        risk = Robolectric.buildActivity(RiskAssessmentActivity_.class).setup();
        risk.get().findViewById(R.id.mEffectBtnSubmitBloodSugar).performClick();
        assertTrue(loadedUrl(shadowOf(risk.get()).getNextStartedActivity()).endsWith("code=assessment&type=1"));

        // complications: the eye opens its detail, whose assessment page is type 5
        risk.get().findViewById(R.id.mEffectBtnSubmitComplication).performClick();
        Intent complication = shadowOf(risk.get()).getNextStartedActivity();
        // Each screen opens from the intent that the previous click started, so the extras pass
        // through exactly as the app builds them.
        ActivityController<RiskComplicationActivity_> body = Robolectric.buildActivity(RiskComplicationActivity_.class, complication).setup();
        body.get().findViewById(R.id.mImageEye).performClick();
        Intent detail = shadowOf(body.get()).getNextStartedActivity();
        ActivityController<RiskComplicationDetailActivity_> eye = Robolectric.buildActivity(RiskComplicationDetailActivity_.class, detail).setup();
        assertTrue(texts(eye.get().getWindow().getDecorView()).contains("糖尿病眼病"));
        eye.get().findViewById(R.id.mEffectBtnAssessment).performClick();
        assertTrue(loadedUrl(shadowOf(eye.get()).getNextStartedActivity()).endsWith("code=assessment&type=5"));
        // Screens are destroyed in the reverse of the order they were built.
        eye.pause().stop().destroy();
        body.pause().stop().destroy();
        risk.pause().stop().destroy();

        // the analysis screen's risk tab: the self test page
        ActivityController<ComparativeAnalysisActivity_> analysis = Robolectric.buildActivity(ComparativeAnalysisActivity_.class)
                .setup();
        // The health tab is tapped and settled, and then the risk option is tapped by its text and
        // settled, before the self check button is clicked.
        tap(analysis.get().findViewById(R.id.mTabLayout), "健康分析");
        settle();
        tap(analysis.get().getWindow().getDecorView(), "风险评估");
        settle();
        analysis.get().findViewById(R.id.mEffectBtnSelfCheck).performClick();
        // The self test opens a different web screen class, so the two-argument loadedUrl checks
        // against that class.
        assertTrue(loadedUrl(shadowOf(analysis.get()).getNextStartedActivity(), WebViewHelpActivity_.class)
                .endsWith("code=test_assessment"));
        analysis.pause().stop().destroy();
    }
}
