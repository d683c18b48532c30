/*
 * Drives the mall screens end to end under Robolectric, signed in through `ShopTestBase` and
 * checked against the account state the backend keeps. The first test browses and searches, adds
 * goods with and without a specification picker, then edits the cart and checks each total. The
 * second test covers a category tab, a sale reminder for goods out of stock, and a search with no
 * hits. Each step waits on the main looper before asserting, because every screen loads its data
 * from the server asynchronously.
 */
package com.evdetec.patient.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.view.ThemeInputView;
import com.evdetec.patient.R;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.ValidateCodeActivity_;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.activity.MallGoodsSearchActivity_;
import com.evdetec.patient.mall.activity.MallHomePageActivity_;
import com.evdetec.patient.mall.activity.MallSaleRemindActivity_;
import com.evdetec.patient.mall.activity.MallShoppingCartActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

/**
 * The mall: the home list and a category tab, hot-word search, goods detail with its
 * specification picker, the cart (add, change counts, remove, totals), the sale reminder. The
 * mall is opened in MallHomePageActivity, which hosts the same fragment as Main's mall tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest extends ShopTestBase {

    @Test
    public void goodsFoundByBrowsingAndSearchGoIntoTheCartWhereCountsAndTotalsChange() throws Exception {
        // The returned account is the server-side record, so the cart can be checked there with
        // `cartCount` rather than through the UI.
        Store.Account me = signIn();
        // the empty cart's button leads back out of it
        MallShoppingCartActivity_ empty = open(MallShoppingCartActivity_.class, null);
        assertTrue(waitFor(() -> shows(empty, "你的购物车还是空的")));
        empty.findViewById(R.id.mBtnShoppingCartEmpty).performClick();
        assertTrue(empty.isFinishing());

        MallHomePageActivity_ mall = open(MallHomePageActivity_.class, null);
        assertTrue("the home list", waitFor(() -> shows(mall, "血糖仪套装") && shows(mall, "血糖试纸")));
        // `visibleList` reads the list of the category page the pager currently shows, not just
        // any `RecyclerView` in the window.
        row(visibleList(mall), "血糖仪套装").performClick();
        MallDetailActivity_ kit = openNext(mall, MallDetailActivity_.class);
        assertTrue("the detail", waitFor(() -> shows(kit, "开机即测") && shows(kit, "测得准")));
        // For the kit the add-to-cart button adds one straight away with no picker; compare the
        // strips at the next add, which open a picker fragment.
        kit.findViewById(R.id.mEffectBtnAddCart).performClick();
        assertTrue(waitFor(() -> cartCount(me, 101) == 1));

        mall.findViewById(R.id.mLayoutSearchGoods).performClick();
        MallGoodsSearchActivity_ search = openNext(mall, MallGoodsSearchActivity_.class);
        assertTrue("hot words", waitFor(() -> shows(search, "试纸")));
        // The search field is still empty here, so the tap must be refused with a toast and
        // nothing searched.
        search.findViewById(R.id.mImgSearch).performClick();
        assertEquals("an empty search is refused", "搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        // Tapping the hot word runs the search with that word; the results list replaces the hot
        // words.
        findText(search.getWindow().getDecorView(), "试纸").performClick();
        assertTrue("results", waitFor(() -> findText(list(search.getWindow().getDecorView()), "血糖试纸") != null));
        row(list(search.getWindow().getDecorView()), "血糖试纸").performClick();
        MallDetailActivity_ strips = openNext(search, MallDetailActivity_.class);
        assertTrue(waitFor(() -> shows(strips, "50片装")));

        strips.findViewById(R.id.mEffectBtnAddCart).performClick();
        // The picker fragment is only attached after the looper runs, so idling is needed before
        // the fragment list is read; the newest fragment is taken as the picker.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = strips.getSupportFragmentManager().getFragments();
        View picker = shown.get(shown.size() - 1).getView();
        findText(picker, "100片").performClick();
        // an emptied count field keeps the count it had: minus stays at 1, add goes on to 2
        ((TextView) picker.findViewById(R.id.mEditNumber)).setText("");
        // With the field emptied the count stays 1, so minus is refused with a toast rather than
        // going to 0.
        picker.findViewById(R.id.mImageMinus).performClick();
        assertEquals("无效的操作", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.mImageAdd).performClick();
        // In this picker the buy-now button puts the chosen specification and count into the cart,
        // as the next assertion checks: goods 102 with a count of 2.
        picker.findViewById(R.id.mEffectBtnBuyNow).performClick();
        assertTrue("two of the 100-strip box", waitFor(() -> cartCount(me, 102) == 2));

        strips.findViewById(R.id.mMallCartIconView).performClick();
        MallShoppingCartActivity_ cart = openNext(strips, MallShoppingCartActivity_.class);
        // The list view is looked up once and kept; the rows in it are re-read on each `findText`,
        // so later waits still see current content.
        RecyclerView lines = list(cart.getWindow().getDecorView());
        assertTrue(waitFor(() -> findText(lines, "血糖仪套装") != null && findText(lines, "血糖试纸[ 100片 ]") != null));
        ((CheckBox) cart.findViewById(R.id.mCheckBoxAllGoods)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // With every line checked the due amount is the kit at 129 plus two 100-strip boxes at
        // 168, which gives 129 + 336 = 465.00.
        assertEquals("129 + 2 x 168", "465.00", text(cart, R.id.mTextDueAmount));
        // Minus takes the strips from 2 to 1, so the total drops by one box: 465 - 168 = 297.00.
        row(lines, "血糖试纸[ 100片 ]").findViewById(R.id.mImageMinus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("297.00", text(cart, R.id.mTextDueAmount));
        // an emptied count field counts as 1: minus is refused, the total stays
        ((TextView) row(lines, "血糖试纸[ 100片 ]").findViewById(R.id.mEditNumber)).setText("");
        // The emptied field is read as 1, and 1 is the floor, so this is the refused case and the
        // total is unchanged.
        row(lines, "血糖试纸[ 100片 ]").findViewById(R.id.mImageMinus).performClick();
        assertEquals("至少有一个商品", ShadowToast.getTextOfLatestToast());
        assertEquals("297.00", text(cart, R.id.mTextDueAmount));

        row(lines, "血糖仪套装").findViewById(R.id.mBtnDelete).performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        assertTrue("the line is removed", waitFor(() -> findText(lines, "开机即测") == null));
        // The kit line is gone on the server too, and the total is now the single strip box: 297 -
        // 129 = 168.00.
        assertEquals(0, cartCount(me, 101));
        assertEquals("168.00", text(cart, R.id.mTextDueAmount));
        cart.findViewById(R.id.ll_nav_left).performClick();
        // The server still held a count of 2 until now; the count lowered with minus is only sent
        // when the cart screen is left.
        assertTrue("the changed count is saved on leaving", waitFor(() -> cartCount(me, 102) == 1));
    }

    @Test
    public void categoryTabsSaleReminderAndPickerLimits() throws Exception {
        Store.Account me = signIn();
        MallHomePageActivity_ mall = open(MallHomePageActivity_.class, null);
        // The tab strip is only built once the categories have loaded; waiting for one tab title
        // shows that they have.
        assertTrue(waitFor(() -> shows(mall, "食品")));
        // A category tab lists its own goods only.
        findText(mall.findViewById(R.id.mTabLayout), "血糖仪").performClick();
        assertTrue(waitFor(() -> findText(visibleList(mall), "血糖仪套装") != null));
        // The strips must be absent from this tab's list, which proves the tab filters by its own
        // category.
        assertNull(findText(visibleList(mall), "血糖试纸"));

        // Goods out of stock offer a sale reminder instead of the cart; it is set once.
        mall.findViewById(R.id.mLayoutSearchGoods).performClick();
        MallGoodsSearchActivity_ search = openNext(mall, MallGoodsSearchActivity_.class);
        ((TextView) search.findViewById(R.id.mEditSearch)).setText("燕麦");
        search.findViewById(R.id.mImgSearch).performClick();
        assertTrue(waitFor(() -> findText(list(search.getWindow().getDecorView()), "无糖燕麦片") != null));
        row(list(search.getWindow().getDecorView()), "无糖燕麦片").performClick();
        MallDetailActivity_ oats = openNext(search, MallDetailActivity_.class);
        // For goods out of stock the buy-now button is relabelled as a sale reminder, and the
        // add-to-cart button is hidden.
        assertTrue(waitFor(() -> "开售提醒".equals(text(oats, R.id.mEffectBtnBuyNow))));
        assertFalse(oats.findViewById(R.id.mEffectBtnAddCart).isShown());
        oats.findViewById(R.id.mEffectBtnBuyNow).performClick();
        // No mobile on file yet: the reminder screen binds one with an SMS code first.
        MallSaleRemindActivity_ remind = openNext(oats, MallSaleRemindActivity_.class);
        ((TextView) remind.findViewById(R.id.mCleanEditPhone)).setText(MOBILE);
        remind.findViewById(R.id.mBtnGetSMS).performClick();
        // The SMS button becomes disabled once the code request has been sent, so that is what the
        // test waits for.
        assertTrue(waitFor(() -> !remind.findViewById(R.id.mBtnGetSMS).isEnabled()));
        remind.findViewById(R.id.mBtnSure).performClick();
        // Confirming without a code is refused before anything is sent to the server.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((TextView) remind.findViewById(R.id.mBaseEditCode)).setText(mServer.lastSmsCode(MOBILE));
        remind.findViewById(R.id.mBtnSure).performClick();
        assertTrue(waitFor(remind::isFinishing));
        // Back on the detail page the button shows that the reminder is set and is disabled, so
        // the reminder cannot be set twice.
        assertTrue(waitFor(() -> "开售提醒已设置".equals(text(oats, R.id.mEffectBtnBuyNow))));
        assertFalse(oats.findViewById(R.id.mEffectBtnBuyNow).isEnabled());
        // The account is locked while its set is read, as `cartCount` does, since the server
        // updates that state from its own threads.
        synchronized (me) {
            assertTrue(me.stockoutCheckins.contains(103L));
        }

        // A search that finds nothing shows the recommendations under their header.
        ((TextView) search.findViewById(R.id.mEditSearch)).setText("胰岛素笔");
        search.findViewById(R.id.mImgSearch).performClick();
        assertTrue(waitFor(() -> findText(list(search.getWindow().getDecorView()), "无糖燕麦片") != null
                && findText(list(search.getWindow().getDecorView()), "血糖仪套装") != null));
    }
}
