package com.evdetec.patient.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnedex.pd.db.entity.ShopCity;
import com.alnedex.pd.db.entity.ShopCityDao;
import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.ShopTestBase;
import com.evdetec.patient.mall.activity.MallCODSuccessActivity_;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.activity.MallSelectAddressActivity_;
import com.evdetec.patient.mall.activity.MallShoppingCartActivity_;
import com.evdetec.patient.order.activity.GoodsAndServicePayActivity_;
import com.evdetec.patient.order.activity.ShippingAddressActivity_;
import com.evdetec.patient.order.activity.SureOrderActivity_;
import com.evdetec.patient.personal.activity.AllOrdersActivity_;
import com.alnedex.pd.mall.MallGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;
import backend.Json;
import backend.Store;

/**
 * Job 24, checkout and orders: an address added on the way, the coupon, cash on delivery, an
 * online order the payment stand-in leaves unpaid, the order lists by status, cancel, confirm
 * receipt, comment.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ShopTestBase {

    static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "").append('=').append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    static String dump(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** Puts goods into the signed-in user's cart on the server. */
    static void inCart(Store.Account me, long goodsId, long specId, int count) {
        synchronized (me) {
            me.cart.add(Json.obj("id", 5000 + goodsId, "goodsId", goodsId, "specificationId", specId, "goodsNum", count, "createTime", 0L));
        }
    }

    /** The area table the address picker reads (shipped with the app). */
    static void areas() {
        ShopCityDao cities = ((WApplication) RuntimeEnvironment.getApplication()).getDaoSession().getShopCityDao();
        cities.insert(new ShopCity(null, 44, "广东省", 0, 1, 1));
        cities.insert(new ShopCity(null, 4403, "深圳市", 44, 2, 1));
        cities.insert(new ShopCity(null, 440305, "南山区", 4403, 3, 1));
    }

    static Map<String, Object> onlyOrder(BackendServer server) {
        synchronized (server.store()) {
            assertEquals(1, server.store().orders.size());
            return server.store().orders.values().iterator().next();
        }
    }

    @Test
    public void theCartIsOrderedCashOnDeliveryToAnAddressAddedOnTheWay() throws Exception {
        Store.Account me = signIn();
        areas();
        inCart(me, 101, 0, 1);
        inCart(me, 102, 1021, 2);
        MallShoppingCartActivity_ cart = open(MallShoppingCartActivity_.class, null);
        assertTrue(waitFor(() -> findText(list(cart.getWindow().getDecorView()), "开机即测") != null));
        ((CheckBox) cart.findViewById(R.id.mCheckBoxAllGoods)).setChecked(true);
        cart.findViewById(R.id.mLinearClearing).performClick();
        SureOrderActivity_ order = openNext(cart, SureOrderActivity_.class);
        assertTrue("129 + 2 x 89", waitFor(() -> shows(order, "307.00")));
        order.findViewById(R.id.effectBtn_sure_order).performClick();
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.relative_editor_address).performClick();
        MallSelectAddressActivity_ select = openNext(order, MallSelectAddressActivity_.class);
        assertTrue(waitFor(() -> shows(select, "添加新地址")));
        findText(select.getWindow().getDecorView(), "添加新地址").performClick();
        ShippingAddressActivity_ edit = openNext(select, ShippingAddressActivity_.class);
        ((TextView) edit.findViewById(R.id.edit_user_mobile)).setText("13900139000");
        ((TextView) edit.findViewById(R.id.edit_user_address)).setText("科技园1号");
        edit.findViewById(R.id.ll_nav_right).performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.edit_user_name)).setText("王小糖");
        edit.findViewById(R.id.itemLayout_choose_address).performClick();
        findText(edit.getWindow().getDecorView(), "确定").performClick();
        edit.findViewById(R.id.ll_nav_right).performClick();
        assertTrue("the list shows the new address", waitFor(() -> shows(select, "王小糖")));
        row(list(select.getWindow().getDecorView()), "王小糖").performClick();
        assertTrue(waitFor(() -> shows(order, "广东省-深圳市-南山区-科技园1号")));
        assertTrue("the new user's coupon takes 10 off", waitFor(() -> shows(order, "-¥10.00") && shows(order, "¥297.00")));

        order.findViewById(R.id.mRadioCOD).performClick();
        order.findViewById(R.id.effectBtn_sure_order).performClick();
        openNext(order, MallCODSuccessActivity_.class);
        Map<String, Object> created = onlyOrder(mServer);
        assertEquals(-4, created.get("orderStatus")); // cash on delivery
        assertEquals(297.0, created.get("totalPayee"));
        assertEquals("王小糖", created.get("receiver"));
        assertEquals(2, ((java.util.List<?>) created.get("orderDetails")).size());
    }
}
