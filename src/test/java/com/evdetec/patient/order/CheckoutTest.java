/*
 * Tests checkout and the order life cycle against the backend store. Helpers seed a cart or a
 * default address directly on the signed-in account, open the order screen either from the cart or
 * by buying now, and read orders back from the store. The tests cover cash on delivery from the
 * cart, with the address added on the way. They also cover a count change, real-name goods, a
 * detail page that failed to load, and an order history run through payment, cancellation, receipt
 * and comment. Totals are traced from the goods prices and the new user's 10-yuan coupon.
 */
package com.evdetec.patient.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.ShopTestBase;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.mall.activity.MallCODSuccessActivity_;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.activity.MallSelectAddressActivity_;
import com.evdetec.patient.mall.activity.MallShoppingCartActivity_;
import com.evdetec.patient.order.activity.GoodsAndServicePayActivity_;
import com.evdetec.patient.order.activity.GoodsServiceOrderDetailActivity_;
import com.evdetec.patient.order.activity.OrderCommentActivity_;
import com.evdetec.patient.order.activity.ShippingAddressActivity_;
import com.evdetec.patient.order.activity.SureOrderActivity_;
import com.evdetec.patient.personal.activity.AllOrdersActivity_;
import com.alnedex.pd.mall.MallGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;
import backend.Json;
import backend.Store;

/**
 * Checkout and orders: an address added on the way, the coupon, cash on delivery, an
 * online order the payment stand-in leaves unpaid, the order lists by status, cancel, confirm
 * receipt, comment.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ShopTestBase {

    /** Puts goods into the signed-in user's cart on the server. */
    static void inCart(Store.Account me, long goodsId, long specId, int count) {
        // The account is locked because the server reads and writes its cart on other threads.
        synchronized (me) {
            // The line id is 5000 plus the goods id, so each goods gets its own line; a
            // specification id of 0 means the goods has no specification.
            me.cart.add(Json.obj("id", 5000 + goodsId, "goodsId", goodsId, "specificationId", specId, "goodsNum", count, "createTime", 0L));
        }
    }

    static Map<String, Object> onlyOrder(BackendServer server) {
        synchronized (server.store()) {
            // The assertion makes this fail when no order, or more than one, was created, rather
            // than returning an arbitrary one.
            assertEquals(1, server.store().orders.size());
            return server.store().orders.values().iterator().next();
        }
    }

    @Test
    public void theCartIsOrderedCashOnDeliveryToAnAddressAddedOnTheWay() throws Exception {
        Store.Account me = signIn();
        inCart(me, 101, 0, 1);
        inCart(me, 102, 1021, 2);
        MallShoppingCartActivity_ cart = open(MallShoppingCartActivity_.class, null);
        // Text from the kit's line shows the server cart has loaded into the list, before
        // everything is checked for checkout.
        assertTrue(waitFor(() -> findText(list(cart.getWindow().getDecorView()), "开机即测") != null));
        ((CheckBox) cart.findViewById(R.id.mCheckBoxAllGoods)).setChecked(true);
        cart.findViewById(R.id.mLinearClearing).performClick();
        SureOrderActivity_ order = openNext(cart, SureOrderActivity_.class);
        // This strip line uses specification 1021, at 89 each, so the total is 129 + 2 x 89 =
        // 307.00 before any coupon.
        assertTrue("129 + 2 x 89", waitFor(() -> shows(order, "307.00")));
        order.findViewById(R.id.effectBtn_sure_order).performClick();
        // With no address chosen yet, submitting is refused with a toast before any order is
        // created.
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.relative_editor_address).performClick();
        MallSelectAddressActivity_ select = openNext(order, MallSelectAddressActivity_.class);
        assertTrue(waitFor(() -> shows(select, "添加新地址")));
        findText(select.getWindow().getDecorView(), "添加新地址").performClick();
        ShippingAddressActivity_ edit = openNext(select, ShippingAddressActivity_.class);
        ((TextView) edit.findViewById(R.id.edit_user_mobile)).setText("13900139000");
        ((TextView) edit.findViewById(R.id.edit_user_address)).setText("科技园1号");
        // The save button on the navigation bar checks the fields; here the name is still empty,
        // so it is refused.
        edit.findViewById(R.id.ll_nav_right).performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.edit_user_name)).setText("王小糖");
        edit.findViewById(R.id.itemLayout_choose_address).performClick();
        // Confirming the region dialog without a choice takes its first area, which is the region
        // in the address line checked below.
        findText(edit.getWindow().getDecorView(), "确定").performClick(); // the first area the app ships
        edit.findViewById(R.id.ll_nav_right).performClick();
        // After saving, the edit screen returns to the selection list, which reloads and shows the
        // new address.
        assertTrue("the list shows the new address", waitFor(() -> shows(select, "王小糖")));
        row(list(select.getWindow().getDecorView()), "王小糖").performClick();
        // Picking the row returns to the order screen, which shows the address joined as
        // province-city-district-street.
        assertTrue(waitFor(() -> shows(order, "北京-北京-东城区-科技园1号")));
        // The coupon is applied once the address is set: 307 - 10 = 297.00.
        assertTrue("the new user's coupon takes 10 off", waitFor(() -> shows(order, "-¥10.00") && shows(order, "¥297.00")));

        order.findViewById(R.id.mRadioCOD).performClick();
        order.findViewById(R.id.effectBtn_sure_order).performClick();
        MallCODSuccessActivity_ done = openNext(order, MallCODSuccessActivity_.class);
        assertTrue("the amount in yuan", waitFor(() -> shows(done, "￥297")));
        Map<String, Object> created = onlyOrder(mServer);
        // The server gives a cash-on-delivery order status -4, and stores the total as a double,
        // 297.0.
        assertEquals(-4, created.get("orderStatus")); // cash on delivery
        assertEquals(297.0, created.get("totalPayee"));
        assertEquals("王小糖", created.get("receiver"));
        assertEquals(2, ((java.util.List<?>) created.get("orderDetails")).size());
    }

    /** Buys the goods now from its detail page to the default address; returns the order screen. */
    SureOrderActivity_ buyNow(MallGoods goods, String subject, String total) throws Exception {
        // The goods object goes to the detail screen as an intent extra; the detail screen loads
        // the rest from the server by its id.
        MallDetailActivity_ detail = open(MallDetailActivity_.class, MallDetailActivity_.intent(RuntimeEnvironment.getApplication()).mMallGoods(goods).get());
        assertTrue(waitFor(() -> shows(detail, subject)));
        detail.findViewById(R.id.mEffectBtnBuyNow).performClick();
        SureOrderActivity_ order = openNext(detail, SureOrderActivity_.class);
        // Both texts are needed: the default address has loaded, and the total shown is the one
        // expected, with or without a coupon.
        assertTrue(waitFor(() -> shows(order, "王小糖") && shows(order, total)));
        return order;
    }

    /** The page of the pager that shows the text. */
    static View page(ViewGroup pages, String text) {
        // Searches the pager's attached page views for the text; pages not yet created are missed,
        // and the caller gets null.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (findText(pages.getChildAt(i), text) != null) return pages.getChildAt(i);
        }
        return null;
    }

    Map<String, Object> order(long id) {
        synchronized (mServer.store()) {
            // Returns the store's current map for that order, so a caller polling it sees status
            // changes.
            return mServer.store().orders.get(id);
        }
    }

    /** Signs in a user with a default address; returns the kit (goods 101) to buy. */
    MallGoods signInWithAddress() throws Exception {
        Store.Account me = signIn();
        synchronized (me) {
            // Seeds the address with `isDefault` set to 1, so that the order screen picks it
            // without any selection step.
            me.addresses.add(Json.obj("id", 7001L, "name", "王小糖", "mobile", "13900139000", "province", "广东省", "city", "深圳市",
                    "district", "南山区", "address", "科技园1号", "postcode", 0, "isDefault", 1));
        }
        // Only the id is set; the detail and order screens fetch the title and price themselves.
        MallGoods kit = new MallGoods();
        kit.setId(101);
        return kit;
    }

    @Test
    public void cashOnDeliveryStaysChosenWhenTheCountChangesThePrice() throws Exception {
        // Buying now gives one kit, 129 less the 10 coupon, shown as 119.00.
        SureOrderActivity_ order = buyNow(signInWithAddress(), "开机即测", "¥119.00");
        order.findViewById(R.id.mRadioCOD).performClick();
        order.findViewById(R.id.mImageAdd).performClick();
        // Raising the count to 2 gives 2 x 129 - 10 = 248.00, and the cash-on-delivery choice must
        // survive this re-pricing.
        assertTrue("2 x 129 less the 10 coupon", waitFor(() -> shows(order, "¥248.00")));
        order.findViewById(R.id.effectBtn_sure_order).performClick();
        openNext(order, MallCODSuccessActivity_.class);
        // Status -4 proves the order went out as cash on delivery, not as online payment.
        assertEquals(-4, onlyOrder(mServer).get("orderStatus"));
    }

    @Test
    public void goodsOpenedByTheirIdAskForTheBuyersRealNameWhenTheyNeedIt() throws Exception {
        signInWithAddress();
        // Opened with only a goods id; goods 104 needs the buyer's real name, so submitting shows
        // the real-name dialog instead of ordering.
        SureOrderActivity_ order = open(SureOrderActivity_.class, SureOrderActivity_.intent(RuntimeEnvironment.getApplication()).mGoodId(104).get());
        assertTrue(waitFor(() -> shows(order, "胰岛素泵体验") && shows(order, "王小糖")));
        order.findViewById(R.id.effectBtn_sure_order).performClick();
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您购买的商品为保税区外贸商品，需要实名登记购买，请填写身份证和真实姓名。") != null);
        synchronized (mServer.store()) {
            // No order may reach the store while the real-name details are missing.
            assertTrue(mServer.store().orders.isEmpty());
        }
    }

    @Test
    public void customerServiceOpensFromAnOrderWhoseDetailDidNotLoad() throws Exception {
        signIn();
        // Order 999 does not exist on the server, so the detail request fails with the toast
        // checked next.
        GoodsServiceOrderDetailActivity_ detail = open(GoodsServiceOrderDetailActivity_.class,
                GoodsServiceOrderDetailActivity_.intent(RuntimeEnvironment.getApplication()).mOrderId(999).get());
        assertTrue(waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast())));
        // The customer-service entry must still open a chat screen even though no order detail
        // loaded.
        detail.findViewById(R.id.effectLinear_xb).performClick();
        openNext(detail, KeFuActivity_.class);
    }

    @Test
    public void ordersArePaidOnlineOrNotCancelledReceivedAndCommented() throws Exception {
        MallGoods kit = signInWithAddress();

        // Paid online: the payment step answers unpaid, so the order waits for payment.
        SureOrderActivity_ order = buyNow(kit, "开机即测", "¥119.00"); // the new user's coupon takes 10
        order.findViewById(R.id.effectBtn_sure_order).performClick();
        // Submitting without choosing cash on delivery goes to the online payment screen.
        GoodsAndServicePayActivity_ pay = openNext(order, GoodsAndServicePayActivity_.class);
        assertTrue("129 less the 10 coupon", waitFor(() -> shows(pay, "￥119.00")));
        pay.findViewById(R.id.mTextPay).performClick();
        // The payment step reports the payment as not completed, so the order stays unpaid, with
        // status 0.
        assertTrue(waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));
        long unpaid = ((Number) onlyOrder(mServer).get("id")).longValue();
        assertEquals(0, onlyOrder(mServer).get("orderStatus"));

        // Cash on delivery; the warehouse ships it.
        SureOrderActivity_ second = buyNow(kit, "开机即测", "¥129.00"); // the coupon is held by the first
        second.findViewById(R.id.mRadioCOD).performClick();
        second.findViewById(R.id.effectBtn_sure_order).performClick();
        openNext(second, MallCODSuccessActivity_.class);
        long shipped = unpaid;
        synchronized (mServer.store()) {
            // The shipped order is the one whose id is not the unpaid one's; exactly two orders
            // exist here.
            for (Object id : mServer.store().orders.keySet()) if (((Number) id).longValue() != unpaid) shipped = ((Number) id).longValue();
        }
        // Marking the order shipped on the server moves it to the to-receive list.
        mServer.shipOrder(shipped, "顺丰", "SF100");

        // Me -> orders -> to pay: the unpaid order, cancelled from its detail page.
        AllOrdersActivity_ orders = open(AllOrdersActivity_.class, AllOrdersActivity_.intent(RuntimeEnvironment.getApplication()).mOrderStatus(0).get());
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) orders.findViewById(R.id.mViewPager);
        assertTrue(waitFor(() -> page(pages, "待付款") != null));
        row(list(page(pages, "待付款")), "待付款").performClick();
        GoodsServiceOrderDetailActivity_ detail = openNext(orders, GoodsServiceOrderDetailActivity_.class);
        assertTrue(waitFor(() -> shows(detail, "广东省-深圳市-南山区-科技园1号") && shows(detail, "¥119.00")));
        // Cancelling asks for confirmation first; the OK button sends the cancel, and status
        // becomes -1.
        detail.findViewById(R.id.mEffectBtnCancel).performClick();
        ((com.alnedex.common.widget.DialogExt) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        assertTrue(waitFor(() -> Integer.valueOf(-1).equals(order(unpaid).get("orderStatus"))));

        // To receive: the shipped order's receipt confirmed, then commented.
        final long received = shipped;
        // Page index 2 is taken as the to-receive list, where the shipped order shows its
        // confirm-receipt button.
        pages.setCurrentItem(2);
        assertTrue(waitFor(() -> page(pages, "确认收货") != null));
        findText(page(pages, "确认收货"), "确认收货").performClick();
        // Confirming receipt sets status 3, and the order then offers a comment button.
        assertTrue(waitFor(() -> Integer.valueOf(3).equals(order(received).get("orderStatus"))));
        assertTrue(waitFor(() -> page(pages, "去评价") != null));
        findText(page(pages, "去评价"), "去评价").performClick();
        OrderCommentActivity_ comment = openNext(orders, OrderCommentActivity_.class);
        comment.findViewById(R.id.mEffectBtnSubmit).performClick();
        // An empty comment is refused before anything is sent.
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        ((TextView) comment.findViewById(R.id.mEditText)).setText("测得准，送货快");
        comment.findViewById(R.id.mEffectBtnSubmit).performClick();
        assertTrue(waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
        // After commenting, the order is flagged as commented, and the comment text is the store's
        // newest goods comment.
        assertEquals(1, order(received).get("isComment"));
        synchronized (mServer.store()) {
            assertEquals("测得准，送货快", mServer.store().goodsComments.get(mServer.store().goodsComments.size() - 1).get("comment"));
        }
    }
}
