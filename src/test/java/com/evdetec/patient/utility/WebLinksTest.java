/*
 * Robolectric tests of how the app's links open screens. They start from a `WebOperateActivity_`
 * page served by the test server. Links are tapped on the page, the page's JavaScript bridge
 * registered as "alnedex" is called, and banner tiles are clicked; each started screen is named by
 * its simple class name. One test walks the `ROUTES` table in order for a signed-in user. Another
 * checks that, signed out, account routes ask for a login, that routes with missing or bad
 * arguments are taken but open nothing, and that the smart meter route opens nothing without
 * Bluetooth LE. `started()` also checks that each started screen is declared in the manifest.
 */
package com.evdetec.patient.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.entity.PDJavaScriptObject;
import com.alnedex.py.web.WebOperateActivity_;
import com.evdetec.patient.chat.ChatTestBase;
import com.evdetec.patient.mainpage.view.HomeADItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.DoctorDesk;

/**
 * Links in web pages and banners and the pages' "alnedex" bridge open the app's screens;
 * each alnedex:// route of PatientUtility opens its screen (WebUtilityTest covers the data
 * layer's own routes).
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest extends ChatTestBase {

    private static final String MOBILE = "13800138036";
    /**
     * The doctor whose chat thread the consultation link and the bridge's `openChat` are expected
     * to open.
     */
    private static final long DOCTOR = 20001;

    /** The screen started next, which the app declares (so a device can start it too). */
    private static Intent started() {
        // Idles the main looper first, so starts posted to it are recorded before the next started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent is returned as is, so callers can assert that nothing opened; only a real
        // intent is checked for being declared.
        if (intent != null) {
            // `resolveActivity` returns null for an activity not declared in the manifest, which
            // would fail this assertion.
            assertNotNull(intent.getComponent() + " is declared",
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        }
        return intent;
    }

    private static String screenOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        String name = intent.getComponent().getClassName();
        // Keeps the text after the last dot; "a.b.ChatActivity_" gives "ChatActivity_", and a name
        // with no dot is returned whole.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static PDJavaScriptObject bridgeOf(WebOperateActivity_ page) {
        // The object the page registered on its web view under the name "alnedex", cast to the
        // bridge type.
        return (PDJavaScriptObject) shadowOf(systemWebView(page)).getJavascriptInterface("alnedex");
    }

    private static Banner banner(String json) {
        return CommonUtility.JSONObjectUtility.convertJSONObject2Obj(json, Banner.class);
    }

    @Test
    public void pageLinksBannersAndTheBridgeOpenTheirScreens() throws Exception {
        long me = signIn(MOBILE);
        // A running service is set up so the consultation link has a chat to open.
        DoctorDesk.startService(mServer, me, 301);
        WebOperateActivity_ page = openPage(mServer.baseUrl() + "/help/index.html");

        // "consultation": the chat of the running service, asked of the server.
        assertTrue(tapLink(page, "alnedex://consultation"));
        Intent chat = nextStarted(page);
        assertEquals("ChatActivity_", screenOf(chat));
        // The chat opened is the thread between the signed-in user and `DOCTOR`, as given by
        // `threadOf`.
        assertEquals(threadOf(me, DOCTOR), ((ChatThreadEntity) chat.getSerializableExtra("mChatThreadEntity")).getThreadId());
        // A web address is no in-app link: the page loads it.
        assertFalse(tapLink(page, "http://www.example.com/b.html"));
        assertNull(started());

        // The page's bridge: a doctor's chat with a message, the orders, closing the page.
        PDJavaScriptObject bridge = bridgeOf(page);
        bridge.openChat(String.valueOf(DOCTOR), "张医生", "我想问下用药");
        Intent opened = started();
        assertEquals("ChatActivity_", screenOf(opened));
        // The bridge's message argument travels to the chat as the `EXTRA_MESSAGE` extra.
        assertEquals("我想问下用药", opened.getStringExtra("EXTRA_MESSAGE"));
        bridge.orders();
        assertEquals("AllOrdersActivity_", screenOf(started()));
        bridge.chatWithXiaoBang();
        assertEquals("KeFuActivity_", screenOf(started()));
        bridge.closeWebView(0);
        // Idled so work posted to the main looper runs before the page's finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        // Banner tiles: an in-app link opens its screen, a web address its page.
        new HomeADItemView(page, banner("{\"id\":40,\"tag\":12,\"type\":3,\"theme\":\"找医生\",\"url\":\" alnedex://doctorlist \"}")).performClick();
        Intent doctors = started();
        assertEquals("ChinaGoodDoctorActivity_", screenOf(doctors));
        assertEquals(1, doctors.getIntExtra("mType", 0));
        // A web banner opens the app's web page screen with its url in `mUrl`.
        new HomeADItemView(page, banner("{\"id\":41,\"tag\":12,\"type\":2,\"theme\":\"活动\",\"url\":\"http://www.example.com/act.html\"}")).performClick();
        Intent web = started();
        assertEquals("WebOperateActivity_", screenOf(web));
        assertEquals("http://www.example.com/act.html", web.getStringExtra("mUrl"));
    }

    // ------------------------------------------------------------------ the route table

    /** Each route and the screen it opens for a signed-in user. */
    private static final String[][] ROUTES = {
            {"index", "MainActivity_"}, {"social", "MainActivity_"}, {"recordhome", "MainActivity_"},
            {"shop", "MainActivity_"}, {"meindex", "MainActivity_"}, {"goodstype/3", "MainActivity_"},
            {"services", "InfoCenterActivity_"},
            {"activities/xiaoxiaogames", "WebOperateActivity_"}, {"activities/restaurant", "WebViewHelpActivity_"},
            {"doctors/homepage/20001", "BaseDoctorHomeActivity_"},
            {"xtbxk", "ServiceDetailActivity_"}, {"xxbx", "ServiceDetailActivity_"}, {"shyys", "ServiceDetailActivity_"},
            {"twzxdoctor", "ServiceDetailActivity_"}, {"twzxnutritionist", "ServiceDetailActivity_"},
            {"yssrgj30days", "ServiceDetailActivity_"},
            {"goods/101", "MallDetailActivity_"}, {"goodssubject/5", "MallActivityActivity_"},
            {"shop_confirm_order/101/2", "SureOrderActivity_"}, {"shop_confirm_order/101", "SureOrderActivity_"},
            {"shijia", "PumpServiceDetailActivity_"}, {"medtronic", "MedtronicMainActivity_"},
            {"medtronicgoods", "NewGoodsActivity_"},
            {"smartdevicemeasure", "RcdBloodSugarActivity_"}, {"smartdevicemeasure/1", "BluetoothDeviceActivity_"},
            {"smartdevicemeasure/3", "ConfidantBoxActivity_"}, {"smartdevicemeasure/4", "LuckyPedometerActivity_"},
            {"everyoneask/7", "DonutsCategoryActivity_"},
            {"doctorlist", "ChinaGoodDoctorActivity_"}, {"nutritionistlist", "ChinaGoodDoctorActivity_"},
            {"myservice", "MyServiceActivity_"}, {"mycoupon", "MyCouponActivity_"},
            {"socialfindingfriend", "SocialRecommendActivity_"}, {"luckywalking", "LuckyPedometerActivity_"},
            {"combinemobile", "ChangeMobileActivity_"}, {"completeinfo", "UserInfoCompleteActivity_"},
            {"firstbloodglucose", "RcdBloodSugarActivity_"}, {"firstpost", "NewTrendsActivity_"},
            {"firstshare", "KnowledgeBookActivity_"}, {"articleshare", "KnowledgeBookActivity_"},
            {"foodrecord", "FoodSearchActivity_"}, {"bloodglucoserecord", "RcdBloodSugarActivity_"},
            {"intelligentrecord", "RcdBloodSugarActivity_"},
            {"logfile", "BloodSugarChartMainActivity_"}, {"dynamicchart", "BloodSugarChartMainActivity_"},
            {"dataanalysis", "ComparativeAnalysisActivity_"}, {"assessment_history", "ComparativeAnalysisActivity_"},
            {"recordmedication", "RcdDrugUseAndInsulinActivity_"}, {"recordCheck", "RcdCheckActivity_"},
            {"recordHba", "RcdHBAActivity_"}, {"dailysign/3", "IntegralExchangeSingleActivity_"},
            {"easemobcs", "KeFuActivity_"}, {"assessment", "RiskAssessmentActivity_"},
            {"assessment_complication", "RiskComplicationActivity_"},
            {"medicationplan", "DrugPlanActivity_"}, {"fitnessprogram", "SportPlanActivity_"},
            {"controlplan", "MyMonitoringPlanActivity_"}, {"controltarget", "MyControlBloodGoalActivity_"},
            {"doctorevaluationresult/5", "SugarGoalDoctorEvaluationResultActivity_"},
            {"credit/history", "WebViewHelpActivity_"}, {"creditmall", "WebViewHelpActivity_"},
            {"plan_basic_information", "PlanBasicDataActivity_"}, {"orderPay/12", "GoodsAndServicePayActivity_"},
            {"bengxiaobang", "XiaoBangActivity_"},
            {"somethingnew", "WebViewHelpActivity_"},
    };

    @Test
    public void eachRouteOpensItsScreen() throws Exception {
        signIn(MOBILE);
        // Bluetooth LE is switched on so "smartdevicemeasure/1" opens its device screen; without
        // it that route opens nothing, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        WebOperateActivity_ page = openPage(mServer.baseUrl() + "/help/index.html");
        for (String[] route : ROUTES) {
            // The route is the failure message, so a broken row in the table is named.
            assertTrue(route[0], tapLink(page, "alnedex://" + route[0]));
            assertEquals(route[0], route[1], screenOf(nextStarted(page)));
        }
    }

    @Test
    public void routesRefuseWhatTheyCannotOpen() throws Exception {
        // No sign-in here: every step runs signed out.
        WebOperateActivity_ page = openPage(mServer.baseUrl() + "/help/index.html");
        // Signed out, the routes that need an account ask for a login instead.
        for (String route : new String[]{"services", "medicationplan", "controlplan", "smartdevicemeasure/2"}) {
            assertTrue(tapLink(page, "alnedex://" + route));
            assertEquals(route, "LoginActivity_", screenOf(started()));
        }
        // Signed out, the bridge's `openChat` starts nothing and explains with a toast.
        bridgeOf(page).openChat(String.valueOf(DOCTOR), "张医生", "");
        assertNull(started());
        assertEquals("请先登录才能和医生聊天", ShadowToast.getTextOfLatestToast());

        // A route without what it needs is taken but opens nothing.
        for (String route : new String[]{"goods", "doctors/homepage/abc", "activities", "smartdevicemeasure/9", "credit",
                "orderPay", "orderPay/abc", "shop_confirm_order/abc", "smartdevicemeasure/abc", "goodstype/abc", "dailysign/abc"}) {
            // Each of these routes lacks an argument or has a non-numeric or unknown one:
            // `tapLink` still takes it, but no screen starts.
            assertTrue(route, tapLink(page, "alnedex://" + route));
            assertNull(route, started());
        }
        // Without Bluetooth LE the smart meter route only explains why.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // With Bluetooth LE off, the route is still taken, but no screen starts.
        assertTrue(tapLink(page, "alnedex://smartdevicemeasure/1"));
        assertNull(started());
    }
}
