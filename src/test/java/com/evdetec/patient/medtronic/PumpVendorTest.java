/*
 * Walks through the pump vendor's pages as a signed-in user. The first step picks a user type in a
 * grid dialog and checks that the choice reaches both the local user entity and the server
 * profile. The next steps fill and submit the VIP form with a picked address, list the vendor's
 * goods from the server, and check the phone row's dial intent.
 */
package com.evdetec.patient.medtronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;
import com.alnedex.pd.user.utility.UserUtility_;
import com.evdetec.patient.medtronic.activity.NewGoodsActivity_;
import com.evdetec.patient.medtronic.entity.MedtronicGoodsRes;
import android.view.View;

import com.alnedex.common.widget.ItemLayout;
import com.evdetec.patient.R;
import com.evdetec.patient.mall.ShopTestBase;
import com.evdetec.patient.medtronic.activity.MedtronicMainActivity_;
import com.evdetec.patient.medtronic.activity.MedtronicVipRegisterActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * The pump vendor's programme: its page asks the user type (stored on the server), VIP
 * registration (a harmless empty field first), the vendor's goods from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpVendorTest extends ShopTestBase {

    @Test
    public void userTypeChosenVipRegisteredAndGoodsListed() throws Exception {
        Store.Account me = signIn();
        // The vendor's page (route medtronic) asks a new visitor's user type first.
        MedtronicMainActivity_ main = open(MedtronicMainActivity_.class, null);
        assertTrue(waitFor(() -> shows(main, "用泵的日常护理")));
        // The picker is a `DialogFragment` found by the tag `pumpTypes`, and its grid fills
        // asynchronously, so the test waits for the option text.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("pumpTypes");
        GridView types = (GridView) picker.getView().findViewById(R.id.gridView);
        assertTrue(waitFor(() -> findText(types, "打算用泵") != null));
        View planning = (View) findText(types, "打算用泵").getParent();
        while (planning.getParent() != types) planning = (View) planning.getParent();
        types.performItemClick(planning, types.getPositionForView(planning), 0);
        assertTrue(waitFor(() -> UserUtility_.getInstance_(main).getUserEntity().getMedtronicUserPumpType() != null));
        // Choosing the planning option stores type 2 locally and, as the next check shows, in the
        // server profile.
        assertEquals(2, (int) UserUtility_.getInstance_(main).getUserEntity().getMedtronicUserPumpType());
        // Here the store is locked rather than the account, and the profile is read under that
        // lock.
        synchronized (mServer.store()) {
            assertEquals(2L, ((Number) me.profile.get("medtronicUserPumpType")).longValue());
        }

        // VIP registration (push type 32): every field is needed.
        MedtronicVipRegisterActivity_ vip = open(MedtronicVipRegisterActivity_.class, null);
        vip.findViewById(R.id.effectBtn_submit).performClick();
        // With every field empty, the name is the first one checked and refused.
        assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
        ((ItemLayout) vip.findViewById(R.id.itemLayout_name)).getTextRight1().setText("王小糖");
        ((ItemLayout) vip.findViewById(R.id.itemLayout_mobile)).getTextRight1().setText("13900139000");
        ((ItemLayout) vip.findViewById(R.id.itemLayout_serializable)).getTextRight1().setText("PUMP-001");
        vip.findViewById(R.id.itemLayout_address).performClick();
        // The address picker opens a dialog; confirming it without choosing takes the first area
        // listed, which gives the region checked below.
        findText(vip.getWindow().getDecorView(), "确定").performClick();
        vip.findViewById(R.id.effectBtn_submit).performClick();
        assertTrue(waitFor(() -> "登记成功!".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (mServer.store()) {
            assertEquals("PUMP-001", me.vipRegister.get("pumpCode"));
            assertEquals("东城区", me.vipRegister.get("region")); // the first area the app ships
        }

        // The vendor's goods (route medtronicgoods) come from the server.
        NewGoodsActivity_ goods = open(NewGoodsActivity_.class, null);
        // The adapter is captured once, and its items are re-read on each poll until the server's
        // goods arrive.
        android.widget.ListAdapter listed = ((GridView) goods.findViewById(R.id.grid_new_products)).getAdapter();
        assertTrue(waitFor(() -> {
            for (int i = 0; i < listed.getCount(); i++) {
                Object item = listed.getItem(i);
                if (item instanceof MedtronicGoodsRes && "胰岛素泵体验".equals(((MedtronicGoodsRes) item).goodsRes.getTitle())) return true;
            }
            return false;
        }));
        // The phone row opens the dialer with the vendor's number.
        while (shadowOf(goods).getNextStartedActivity() != null) {
            // the screens started before
        }
        goods.findViewById(R.id.layout_phone).performClick();
        // Only the dial intent is checked: its action, and its `tel:` data carrying the vendor's
        // number.
        Intent dial = shadowOf(goods).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
