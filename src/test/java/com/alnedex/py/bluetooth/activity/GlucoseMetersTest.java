package com.alnedex.py.bluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alnedex.common.widget.DialogExt;
import com.alnedex.py.R;
import com.evdetec.patient.mall.ShopTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Store;

/**
 * Job 7, glucose meters and smart devices: service cards activated from the scan screen and used
 * with their doctor, the meter box bound and unbound, a code read from the camera's picture, and a
 * Bluetooth meter's readings imported.
 */
@RunWith(RobolectricTestRunner.class)
public class GlucoseMetersTest extends ShopTestBase {

    private static void type(ScanQRCodeActivity_ scan, String code) {
        ((EditText) scan.findViewById(R.id.mEditCode)).setText(code);
        scan.findViewById(R.id.mEffectBind).performClick();
    }

    @Test
    public void aServiceCardIsActivatedAndUsedWithItsDoctor() throws Exception {
        Store.Account me = signIn();
        ScanQRCodeActivity_ scan = open(ScanQRCodeActivity_.class,
                ScanQRCodeActivity_.intent(RuntimeEnvironment.getApplication()).mType(ScanQRCodeActivity.TYPE_SERVICE_CARD).get());
        type(scan, "CARD0001");
        assertEquals("您输入的激活码有误，请核对后重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(me.serviceCards.isEmpty());
        type(scan, "CARD000000001");
        ExchangeServiceCardActivity_ cards = openNext(scan, ExchangeServiceCardActivity_.class);
        assertTrue("the scan screen closes", scan.isFinishing());
        assertEquals(1, me.serviceCards.size());

        RecyclerView list = list(cards.getWindow().getDecorView());
        assertTrue("the card shows", waitFor(() -> findText(list, "立即使用") != null));
        assertNotNull(findText(list, "私人管家-30天"));
        findText(list, "立即使用").performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        assertTrue("the card is used", waitFor(() -> Integer.valueOf(2).equals(me.serviceCards.get(0).get("status"))));
        Map<String, Object> service = me.services.get(me.services.size() - 1);
        assertEquals("the doctor's service is started", 20001L, ((Number) service.get("doctorUserId")).longValue());
        assertNotNull("with a chat thread", service.get("threadId"));
    }
}
