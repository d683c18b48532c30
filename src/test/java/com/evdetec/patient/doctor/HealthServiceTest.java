/*
 * Walks one purchase of a picture-text consultation from the service page to the rating. It uses
 * the shop test base for signing in, opening screens and finding text. Each screen is opened with
 * openNext from the one before, so the steps only work in this order: page, order, doctor choice
 * back to the order, payment, my services, rating. The server's order store is read inside a lock
 * on mServer.store(). PayTask's test flag is reset in a finally block, so later runs see unpaid
 * payments again.
 */
package com.evdetec.patient.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.alipay.sdk.app.PayTask;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.view.RatingBar;
import com.evdetec.patient.R;
import com.evdetec.patient.mall.activity.MallCODSuccessActivity_;
import com.evdetec.patient.personal.activity.MyServiceActivity_;
import com.evdetec.patient.doctor.activity.DoctorEvaluateThanksActivity_;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import com.evdetec.patient.doctor.activity.BloodSugarClassListActivity_;
import com.evdetec.patient.doctor.activity.ServiceDetailActivity_;
import com.evdetec.patient.mall.ShopTestBase;
import com.evdetec.patient.order.activity.GoodsAndServicePayActivity_;
import com.evdetec.patient.order.activity.SureOrderActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Buying a health service: the service page with its price, the recommended doctor
 * changed for another, the order confirmed with the new user's coupon; the payment stand-in
 * leaves it unpaid until told otherwise; then my services, the service closed, the doctor rated.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthServiceTest extends ShopTestBase {

    @Test
    public void aConsultationIsOrderedWithAnotherDoctorPaidClosedAndRated() throws Exception {
        signIn();
        // Service type 22 with its title; the page shows the cheapest price of that kind as a
        // starting price.
        ServiceDetailActivity_ page = open(ServiceDetailActivity_.class,
                ServiceDetailActivity_.intent(RuntimeEnvironment.getApplication()).mServiceType(22).mTitle("图文咨询").get());
        assertTrue("the lowest price of the kind", waitFor(() -> shows(page, "¥10.00起")));
        // A link to another host opens in the browser, not in the page that holds the app's bridge.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
        String loaded = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/offer.html");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://elsewhere.example/offer.html", browser.getDataString());
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
        // A URL on the page's own host is loaded into the web view instead of starting an
        // activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://service.example.invalid/picture-text/faq");
        assertEquals("the page's own host loads in it", "http://service.example.invalid/picture-text/faq", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.effectBtn_buy).performClick();
        SureOrderActivity_ order = openNext(page, SureOrderActivity_.class);
        // The recommended doctor shows with ¥20.00 and ¥15.00; after the change the payable amount
        // becomes ¥10.00.
        assertTrue(waitFor(() -> shows(order, "张医生") && shows(order, "¥20.00") && shows(order, "¥15.00")));

        order.findViewById(R.id.effectBtn_exchange_doctor).performClick(); // 更换
        BloodSugarClassListActivity_ choose = openNext(order, BloodSugarClassListActivity_.class);
        ListView doctors = ((PullToRefreshListView) choose.findViewById(R.id.mPullRefreshListView)).getRefreshableView();
        // Waits for more rows than the headers plus one, then scrolls past the first doctor so the
        // second doctor's row is laid out.
        assertTrue(waitFor(() -> doctors.getCount() > doctors.getHeaderViewsCount() + 1));
        doctors.setSelection(doctors.getHeaderViewsCount() + 1);
        assertTrue(waitFor(() -> findText(doctors, "李医生") != null));
        // Only the row showing that name has its check box tapped; the nav right button then
        // confirms and returns to the order.
        for (int i = 0; i < doctors.getChildCount(); i++) {
            if (findText(doctors.getChildAt(i), "李医生") != null) doctors.getChildAt(i).findViewById(R.id.check_choose).performClick();
        }
        choose.findViewById(R.id.ll_nav_right).performClick();
        assertTrue("15 less the 5 coupon", waitFor(() -> shows(order, "李医生") && shows(order, "¥10.00")));

        order.findViewById(R.id.effectBtn_sure_order).performClick();
        GoodsAndServicePayActivity_ pay = openNext(order, GoodsAndServicePayActivity_.class);
        assertTrue(waitFor(() -> shows(pay, "￥10.00")));
        pay.findViewById(R.id.mTextPay).performClick();
        // The first attempt is left unpaid, so the server's one order stays at orderStatus 0 with
        // 10.0 payable.
        assertTrue(waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (mServer.store()) {
            Map<String, Object> created = mServer.store().orders.values().iterator().next();
            assertEquals(0, created.get("orderStatus"));
            assertEquals(10.0, created.get("totalPayee"));
            // The first order detail line carries the chosen doctor, so the change reached the
            // order.
            Map<?, ?> line = (Map<?, ?>) ((List<?>) created.get("orderDetails")).get(0);
            assertEquals("李医生", line.get("doctorName"));
        }

        // Paid after all (the stand-in told to answer paid, the provider's notice to the server):
        // the service is listed under my services, closed there and the doctor rated.
        long orderId;
        synchronized (mServer.store()) {
            // The store holds one order at this point, so its first key is that order's id.
            orderId = mServer.store().orders.keySet().iterator().next();
        }
        // PayTask answers paid only while the flag is set. The success screen opening shows the
        // client took it as paid, and payOrder then marks the order paid on the server side.
        PayTask.setPaidForTest(true);
        try {
            pay.findViewById(R.id.mTextPay).performClick();
            openNext(pay, MallCODSuccessActivity_.class);
        } finally {
            PayTask.setPaidForTest(false);
        }
        mServer.payOrder(orderId);
        // Opened with no intent; the row must show both the doctor and the end action.
        MyServiceActivity_ mine = open(MyServiceActivity_.class, null);
        ListView services = ((PullToRefreshListView) mine.findViewById(R.id.mPullRefreshListView)).getRefreshableView();
        assertTrue(waitFor(() -> findText(services, "李医生") != null && findText(services, "结束") != null));
        // Ending asks for confirmation in a DialogExt. Its OK button closes the service, after
        // which the row offers a rating.
        findText(services, "结束").performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        assertTrue("closed, it asks for a rating", waitFor(() -> findText(services, "评价") != null));
        findText(services, "评价").performClick();
        DoctorEvaluateThanksActivity_ rate = openNext(mine, DoctorEvaluateThanksActivity_.class);
        // Confirming with no text shows a dialog instead of submitting.
        rate.findViewById(R.id.ll_nav_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 请填写评价.
        ((TextView) rate.findViewById(R.id.edit_evaluate)).setText("回复很及时");
        // All three ratings at 5 stars, plus the text, let the second confirm succeed.
        for (int id : new int[] {R.id.ratingBar_question, R.id.ratingBar_speed, R.id.ratingBar_attitude}) {
            ((RatingBar) rate.findViewById(id)).setStar(5);
        }
        rate.findViewById(R.id.ll_nav_right).performClick();
        assertTrue(waitFor(() -> "评价医生成功.".equals(ShadowToast.getTextOfLatestToast())));
    }
}
