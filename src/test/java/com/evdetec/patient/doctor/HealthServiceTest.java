package com.evdetec.patient.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.evdetec.patient.R;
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
 * Job 20, buying a health service: the service page with its price, the recommended doctor
 * changed for another, the order confirmed with the new user's coupon; the payment stand-in
 * leaves it unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthServiceTest extends ShopTestBase {

    @Test
    public void aConsultationIsOrderedWithAnotherDoctorAndStaysUnpaid() throws Exception {
        signIn();
        ServiceDetailActivity_ page = open(ServiceDetailActivity_.class,
                ServiceDetailActivity_.intent(RuntimeEnvironment.getApplication()).mServiceType(22).mTitle("图文咨询").get());
        assertTrue("the lowest price of the kind", waitFor(() -> shows(page, "¥10.00起")));
        page.findViewById(R.id.effectBtn_buy).performClick();
        SureOrderActivity_ order = openNext(page, SureOrderActivity_.class);
        assertTrue(waitFor(() -> shows(order, "张医生") && shows(order, "¥20.00") && shows(order, "¥15.00")));

        order.findViewById(R.id.effectBtn_exchange_doctor).performClick(); // 更换
        BloodSugarClassListActivity_ choose = openNext(order, BloodSugarClassListActivity_.class);
        choose.findViewById(R.id.ll_nav_right).performClick();
        assertEquals("a doctor must be chosen", "请选择一个医生", ShadowToast.getTextOfLatestToast());
        ListView doctors = ((PullToRefreshListView) choose.findViewById(R.id.mPullRefreshListView)).getRefreshableView();
        assertTrue(waitFor(() -> doctors.getCount() > doctors.getHeaderViewsCount() + 1));
        doctors.setSelection(doctors.getHeaderViewsCount() + 1);
        assertTrue(waitFor(() -> findText(doctors, "李医生") != null));
        for (int i = 0; i < doctors.getChildCount(); i++) {
            if (findText(doctors.getChildAt(i), "李医生") != null) doctors.getChildAt(i).findViewById(R.id.check_choose).performClick();
        }
        choose.findViewById(R.id.ll_nav_right).performClick();
        assertTrue("15 less the 5 coupon", waitFor(() -> shows(order, "李医生") && shows(order, "¥10.00")));

        order.findViewById(R.id.effectBtn_sure_order).performClick();
        GoodsAndServicePayActivity_ pay = openNext(order, GoodsAndServicePayActivity_.class);
        assertTrue(waitFor(() -> shows(pay, "￥10.00")));
        pay.findViewById(R.id.mTextPay).performClick();
        assertTrue(waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (mServer.store()) {
            Map<String, Object> created = mServer.store().orders.values().iterator().next();
            assertEquals(0, created.get("orderStatus"));
            assertEquals(10.0, created.get("totalPayee"));
            Map<?, ?> line = (Map<?, ?>) ((List<?>) created.get("orderDetails")).get(0);
            assertEquals("李医生", line.get("doctorName"));
        }
    }
}
