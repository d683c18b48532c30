/*
 * Drives the glucose-meter screens under Robolectric as a user would. Each test signs in, opens a
 * screen, types or clicks, and then checks both the UI and the account object that signIn returned
 * (its serviceCards, services, box and deviceReadings) or the local record table. Bluetooth meters
 * are simulated with Robolectric shadows: an LE scan callback reports devices, a shadow GATT link
 * exposes a glucose service, and send pushes characteristic changes into the app's callback.
 * Server replies and screen loads arrive asynchronously, so most results are polled with waitFor
 * rather than asserted at once.
 */
package com.alnedex.py.bluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.py.R;
import com.alnedex.py.bluetooth.adapter.MyServiceCardAdapter;
import com.alnedex.py.bluetooth.entity.ServiceCard;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.bloodsugar.fragment.RcdBloodSugarFragment;
import com.evdetec.patient.mall.ShopTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Store;

/**
 * Glucose meters and smart devices: service cards activated from the scan screen and used
 * with their doctor, the meter box bound and unbound, a code read from the camera's picture, and a
 * Bluetooth meter's readings imported.
 */
@RunWith(RobolectricTestRunner.class)
public class GlucoseMetersTest extends ShopTestBase {

    /** The record screen's smart-metering tab, where the devices are. */
    private RcdBloodSugarActivity_ openSmartMetering() throws Exception {
        // Opens the record screen through its generated intent builder, with mIndex selecting the
        // smart-metering tab.
        RcdBloodSugarActivity_ screen = open(RcdBloodSugarActivity_.class, RcdBloodSugarActivity_.intent(RuntimeEnvironment.getApplication())
                .mIndex(RcdBloodSugarActivity.TYPE_RCD_SMART).get());
        // the manual tab beside it picks its situation 200 ms after it opens: within this test
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            if (tab instanceof RcdBloodSugarFragment) {
                // Polls each manual-entry fragment until its isInvokeAfterViews flag, read by
                // reflection, is true. The test then continues only after that fragment's setup
                // has run, instead of racing it.
                assertTrue(waitFor(() -> ReflectionHelpers.<Boolean>getField(tab, "isInvokeAfterViews")));
            }
        }
        return screen;
    }

    /**
     * Enters a code by hand and presses the bind button. The same screen takes service-card codes
     * or box serial numbers, depending on the type it was opened with.
     */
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
        // The short code is rejected by the screen itself, so the toast is already there without
        // waiting, and nothing reaches the account.
        assertEquals("您输入的激活码有误，请核对后重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(me.serviceCards.isEmpty());
        type(scan, "CARD000000001");
        // The longer code is accepted; openNext returns the activity that the scan screen started.
        ExchangeServiceCardActivity_ cards = openNext(scan, ExchangeServiceCardActivity_.class);
        assertTrue("the scan screen closes", scan.isFinishing());
        assertEquals(1, me.serviceCards.size());

        RecyclerView list = list(cards.getWindow().getDecorView());
        // The card list loads asynchronously, so the test polls for the use button before clicking
        // it.
        assertTrue("the card shows", waitFor(() -> findText(list, "立即使用") != null));
        assertNotNull(findText(list, "私人管家-30天"));
        findText(list, "立即使用").performClick();
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        // Using a card needs the confirmation dialog's OK. The request is asynchronous, so the
        // card's status turning to 2 is polled.
        assertTrue("the card is used", waitFor(() -> Integer.valueOf(2).equals(me.serviceCards.get(0).get("status"))));
        // The newest entry at the end of the services list is the one the card just started.
        Map<String, Object> service = me.services.get(me.services.size() - 1);
        assertEquals("the doctor's service is started", 20001L, ((Number) service.get("doctorUserId")).longValue());
        assertNotNull("with a chat thread", service.get("threadId"));
    }

    @Test
    public void aCardRowReusedForACardWithoutConfigKeepsNothingOfTheLastCard() {
        // Drives the adapter directly, without a screen. The first card has a doctor and a config;
        // the second has neither.
        List<ServiceCard> cards = new ArrayList<>();
        cards.add(CommonUtility.JSONObjectUtility.convertJSONObject2Obj("{\"id\":1,\"serviceCardCode\":\"A1\",\"status\":1,"
                + "\"serviceName\":\"私人管家-30天\",\"doctorSummary\":{\"userId\":20001,\"name\":\"张医生\"},\"config\":{}}", ServiceCard.class));
        cards.add(CommonUtility.JSONObjectUtility.convertJSONObject2Obj("{\"id\":2,\"serviceCardCode\":\"B2\",\"status\":3}", ServiceCard.class));
        MyServiceCardAdapter adapter = new MyServiceCardAdapter(RuntimeEnvironment.getApplication());
        adapter.updateData(cards);
        // One holder is bound to position 0 and then rebound to position 1, as a recycled row
        // would be. The second bind has to clear the doctor name and hide the service line that
        // the first bind filled.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolderHF(null, 0);
        adapter.onBindViewHolderHF(row, 0);
        assertTrue(((TextView) row.itemView.findViewById(R.id.text_doctor_name)).getText().toString().startsWith("张医生"));
        adapter.onBindViewHolderHF(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.text_exchange_service_name).getVisibility());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.text_doctor_name)).getText().toString());
    }

    private static String itemText(ConfidantBoxActivity_ box) {
        return ((ItemLayout) box.findViewById(R.id.mItemData)).getTextRight2().getText().toString();
    }

    /**
     * Builds one reading in the shape the account's deviceReadings holds: device, uuid, action
     * time, and a JSON content string. Its value is the argument and its situation is fixed at
     * "1".
     */
    private static Map<String, Object> boxReading(String uuid, long actionTime, String value) {
        Map<String, Object> reading = new HashMap<String, Object>();
        reading.put("device", "box");
        reading.put("uuid", uuid);
        reading.put("actionTime", actionTime);
        reading.put("content", "{\"bldsugar_value\":\"" + value + "\",\"bldsugar_situation\":\"1\"}");
        return reading;
    }

    @Test
    public void theMeterBoxIsBoundItsReadingsComeInAndItIsUnbound() throws Exception {
        Store.Account me = signIn();
        RcdBloodSugarActivity_ smart = openSmartMetering();
        smart.findViewById(R.id.mImageLoaderConfidantBox).performClick();
        ConfidantBoxActivity_ box = openNext(smart, ConfidantBoxActivity_.class);
        // Until the box is bound, its data item shows the not-bound text.
        assertTrue(waitFor(() -> "请先完成绑定".equals(itemText(box))));
        // The bind button opens the scan screen only once the meter models have arrived. It is
        // therefore clicked again on each poll until an activity start is queued.
        assertTrue("the meter models are fetched", waitFor(() -> {
            box.findViewById(R.id.mEffectBtnConfidantBox).performClick();
            return shadowOf(box).peekNextStartedActivity() != null;
        }));
        ScanQRCodeActivity_ scan = openNext(box, ScanQRCodeActivity_.class);
        type(scan, "12345");
        // A five-digit serial is rejected locally, and no box is stored.
        assertEquals("您输入的序列号有误，请核对后重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(me.box);

        // the box sends two readings once it is bound
        me.deviceReadings.add(boxReading("box-1", 1500000000L, "6.1"));
        me.deviceReadings.add(boxReading("box-2", 1500003600L, "8.4"));
        // The two readings were added before this bind, so the import that follows binding finds
        // both. The data item then reports 2 imported readings, and the model line shows the
        // serial.
        type(scan, "12600000001");
        assertTrue("bound on the server", waitFor(() -> me.box != null && "12600000001".equals(me.box.get("sn"))));
        assertTrue(waitFor(() -> "已导入2条数据".equals(itemText(box))));
        assertEquals("序列号12600000001", ((TextView) box.findViewById(R.id.mTextConfidantModel)).getText().toString());
        assertTrue("the scan screen closes", scan.isFinishing());
        // Drains every start the box screen has queued. The next getNextStartedActivity call then
        // returns only the intent from the click below.
        while (shadowOf(box).getNextStartedActivity() != null) {
            // the screens started before
        }
        box.findViewById(R.id.mItemData).performClick();
        Intent records = shadowOf(box).getNextStartedActivity();
        assertEquals(AllRecordActivity_.class.getName(), records.getComponent().getClassName());
        // The record list receives the imported readings as a serializable list extra, one entry
        // per box reading.
        assertEquals(2, ((List<?>) records.getSerializableExtra("mBluetoothRcds")).size());

        // the meter the box reads
        box.findViewById(R.id.mLinearGlucoseMeter).performClick();
        ChooseGlucoseMeterActivity_ choose = openNext(box, ChooseGlucoseMeterActivity_.class);
        choose.findViewById(R.id.ll_nav_right).performClick();
        // Saving with no meter selected is refused with a toast.
        assertEquals("请选择一个血糖仪", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) choose.findViewById(R.id.mLinearGroup)).getChildAt(1).findViewById(R.id.relative_item).performClick();
        // After row 1 of the group is tapped, saving sends its type to the server, and the box
        // then holds B2 as its meter type.
        choose.findViewById(R.id.ll_nav_right).performClick();
        assertTrue(waitFor(() -> "B2".equals(me.box.get("glucoseMeterType"))));
        assertTrue(waitFor(() -> "血糖仪乙型".contentEquals(((TextView) box.findViewById(R.id.mTextGlucoseMeterModel)).getText())));
        // The box reloads after the meter change. Both readings were already imported, so the data
        // item reports no new data rather than counting them again.
        assertTrue("each reading comes once", waitFor(() -> "没有新数据".equals(itemText(box))));

        // On a bound box the same button unbinds, and the screen returns to its not-bound text.
        box.findViewById(R.id.mEffectBtnConfidantBox).performClick();
        assertTrue("unbound on the server", waitFor(() -> me.box == null));
        assertTrue(waitFor(() -> "请先完成绑定".equals(itemText(box))));
    }
    /** Shows the camera a picture of a QR code holding the text, as one NV21 preview frame. */
    private static void showCode(ScanQRCodeActivity_ scan, String text) throws Exception {
        // The screen's camera is read by reflection so the picture can match the preview size that
        // camera reports.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is encoded at exactly the preview size, so each matrix cell maps to one
        // pixel of the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane. For
        // a 640x480 preview that is 307200 + 153600 = 460800 bytes. Only the luma plane is filled:
        // dark modules as 0, light as 255, and the chroma bytes stay 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame through the shadow camera's preview callback, as if the camera had
        // captured it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void aCodeInTheCamerasPictureIsReadIntoItsValue() throws Exception {
        Store.Account me = signIn();
        ScanQRCodeActivity_ scan = open(ScanQRCodeActivity_.class,
                ScanQRCodeActivity_.intent(RuntimeEnvironment.getApplication()).mType(ScanQRCodeActivity.TYPE_SERVICE_CARD).get());
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // Calls surfaceCreated on every callback registered on the fake holder, as the appearance
        // of a real surface would. A copy of the list is iterated, so a callback that changes the
        // registrations does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        // a code the app does not know: it says so, and scanning goes on
        showCode(scan, "hello");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The dialog text is the scanned text followed directly by the unknown-device message.
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "hello" + "opps,不是我们认识的设备") != null);
        ((DialogExt) ShadowDialog.getLatestDialog()).getOKBtn().performClick();
        // A code holding a link whose query carries a card code binds that card with no typing.
        showCode(scan, "https://card.example.invalid/activate?code=CARD000000002");
        assertTrue("the card in the code is bound", waitFor(() -> me.serviceCards.size() == 1));
        assertEquals("CARD000000002", me.serviceCards.get(0).get("serviceCardCode"));
    }
    /**
     * These are the Bluetooth base-UUID forms of the glucose service, its measurement and record
     * access control point characteristics, and the client characteristic configuration
     * descriptor. The fake meter's service is built from them.
     */
    private static final UUID GLUCOSE = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    private static final UUID RACP = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid) {
        // Every characteristic gets notify, indicate and write properties plus a configuration
        // descriptor. The app can then enable updates on, or write to, either characteristic.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** The meter sends a characteristic's new value. */
    @SuppressWarnings("deprecation")
    private static void send(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int... bytes) {
        byte[] value = new byte[bytes.length];
        // Ints are narrowed to bytes and keep their low 8 bits, so 0xE1 becomes the Java byte -31
        // with the same bit pattern.
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        characteristic.setValue(value);
        // Calls the app's GATT callback directly, the way a notification or indication from the
        // meter would arrive.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    /** A meter and another device are found; the meter is connected. Returns the meter's link. */
    private BluetoothGatt connectMeter(BluetoothDeviceActivity_ screen) throws Exception {
        // getSingleLeScanCallback expects the screen to have started exactly one LE scan; the
        // devices below are reported through it.
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
        shadowOf(other).setName("Band");
        BluetoothDevice meter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
        shadowOf(meter).setName("Yuwell-580");
        // The meter is marked bonded and reports the stronger signal, while the other device is
        // expected to be ignored.
        shadowOf(meter).setBondState(BluetoothDevice.BOND_BONDED);
        scan.onLeScan(other, -60, new byte[0]);
        scan.onLeScan(meter, -50, new byte[0]);
        // Runs the work the scan results posted to the main looper, which includes any connect
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("only the meter is connected", shadowOf(other).getBluetoothGatts().isEmpty());
        // The shadow keeps the GATT links opened per device; the first one on the meter is the
        // link the app uses.
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        BluetoothGattService glucose = new BluetoothGattService(GLUCOSE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(glucose, MEASUREMENT);
        characteristic(glucose, RACP);
        // Service discovery on this link will find the glucose service with both characteristics.
        shadowOf(gatt).addDiscoverableService(glucose);
        // Reports the link as connected, after which the test waits for the screen's connected
        // status text.
        shadowOf(gatt).notifyConnection(meter.getAddress());
        assertTrue("connected", waitFor(() -> "连接成功".contentEquals(((TextView) screen.findViewById(R.id.mCheckBluetoothConnect)).getText())));
        return gatt;
    }

    @Test
    public void aFoundMetersReadingsBecomeRecords() throws Exception {
        Store.Account me = signIn();
        // The adapter is switched on, but the phone does not yet declare the LE feature.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RcdBloodSugarActivity_ smart = openSmartMetering();
        smart.findViewById(R.id.mImageLoaderYuYueMeter).performClick();
        assertTrue("a phone without Bluetooth LE can't", findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "哎呀，您的手机用不了智能测量~手机系统版本4.3以上，且支持蓝牙4.0。") != null);
        // Once the LE system feature is declared, the same click opens the device screen.
        shadowOf(smart.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        smart.findViewById(R.id.mImageLoaderYuYueMeter).performClick();
        BluetoothDeviceActivity_ screen = openNext(smart, BluetoothDeviceActivity_.class);
        // before a meter is connected there is nothing to import
        screen.findViewById(R.id.radiobtn_batch).performClick();
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请连接您的血糖仪吧～") != null);

        BluetoothGatt gatt = connectMeter(screen);
        BluetoothGattService glucose = gatt.getService(GLUCOSE);
        BluetoothGattCharacteristic measurement = glucose.getCharacteristic(MEASUREMENT);
        BluetoothGattCharacteristic racp = glucose.getCharacteristic(RACP);
        // Switches to batch import, after which the meter's stored readings arrive as measurement
        // changes.
        screen.findViewById(R.id.radiobtn_batch).performClick();
        // two stored readings: 5.6 and 7.2 mmol/L (mol/L, SFLOAT), then the meter's "done"
        send(gatt, measurement, 0x06, 1, 0, 0xE1, 0x07, 3, 14, 7, 30, 0, 0x38, 0xC0, 0x11);
        send(gatt, measurement, 0x06, 2, 0, 0xE1, 0x07, 3, 14, 12, 5, 0, 0x48, 0xC0, 0x11);
        // The record access control point response ends the transfer. Only after it does the
        // import start the record list.
        send(gatt, racp, 6, 0, 1, 1);
        assertTrue("the imported list opens", waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent imported = shadowOf(screen).getNextStartedActivity();
        assertEquals(AllRecordActivity_.class.getName(), imported.getComponent().getClassName());
        assertEquals(2, ((List<?>) imported.getSerializableExtra("mBluetoothRcds")).size());
        // Reads this user's local records ordered by action time, so the first row is the earlier
        // reading.
        List<Rcd> rows = ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getRcdDao().queryBuilder()
                .where(RcdDao.Properties.UserId.eq(String.valueOf(me.id))).orderAsc(RcdDao.Properties.ActionTime).list();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).getContent(), rows.get(0).getContent().contains("\"bldsugar_value\":\"5.6\""));
        assertTrue(rows.get(1).getContent(), rows.get(1).getContent().contains("\"bldsugar_value\":\"7.2\""));
        // Finishing the screen also closes the GATT link.
        assertTrue("the screen closes and the link with it", screen.isFinishing() && shadowOf(gatt).isClosed());
    }

    @Test
    public void anImportedReadingTakesItsSlotWhenOnlyLaterDaysHaveThatSlot() throws Exception {
        Store.Account me = signIn();
        // imported at 8 o'clock, the fasting slot ("1"), which the user already has two days after the reading
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2017, 3, 20, 8, 0).getMillis());
        try {
            RcdDao rcds = ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getRcdDao();
            // The stored record is in the same situation slot, dated after the reading and before
            // the fixed clock.
            Rcd later = new Rcd();
            later.setUuid(UUID.randomUUID().toString());
            later.setUserId(String.valueOf(me.id));
            later.setType("1");
            later.setContent("{\"bldsugar_value\":\"6.0\",\"bldsugar_situation\":\"1\"}");
            later.setDeleted("1");
            later.setActionTime(String.valueOf(new DateTime(2017, 3, 16, 7, 0).getMillis()));
            rcds.insert(later);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // Opens the device screen directly with no intent, skipping the smart tab.
            BluetoothDeviceActivity_ screen = open(BluetoothDeviceActivity_.class, null);
            BluetoothGatt gatt = connectMeter(screen);
            screen.findViewById(R.id.radiobtn_batch).performClick();
            // one reading of 14 March 2017, 7:30, then the meter's "done"
            send(gatt, gatt.getService(GLUCOSE).getCharacteristic(MEASUREMENT), 0x06, 1, 0, 0xE1, 0x07, 3, 14, 7, 30, 0, 0x38, 0xC0, 0x11);
            send(gatt, gatt.getService(GLUCOSE).getCharacteristic(RACP), 6, 0, 1, 1);
            assertTrue("imported", waitFor(screen::isFinishing));
            // Picks the imported record out by its value; unique() expects at most one match.
            Rcd imported = rcds.queryBuilder().where(RcdDao.Properties.UserId.eq(String.valueOf(me.id)),
                    RcdDao.Properties.Content.like("%\"5.6\"%")).unique();
            assertTrue(imported.getContent(), imported.getContent().contains("\"bldsugar_situation\":\"1\""));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
    @Test
    public void unknownCardsSecondBoxesAndLiveReadings() throws Exception {
        Store.Account me = signIn();
        // the server knows no card by this code
        ScanQRCodeActivity_ cards = open(ScanQRCodeActivity_.class,
                ScanQRCodeActivity_.intent(RuntimeEnvironment.getApplication()).mType(ScanQRCodeActivity.TYPE_SERVICE_CARD).get());
        type(cards, "CARD000000009");
        // The rejection comes from the server, so the toast is polled rather than read at once.
        assertTrue(waitFor(() -> "服务卡激活码不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(me.serviceCards.isEmpty());

        // one box at a time
        ScanQRCodeActivity_ first = open(ScanQRCodeActivity_.class, ScanQRCodeActivity_.intent(RuntimeEnvironment.getApplication())
                .mType(ScanQRCodeActivity.TYPE_CONFIDANT_BOX).get());
        type(first, "12600000001");
        assertTrue(waitFor(() -> me.box != null && first.isFinishing()));
        // A second serial, typed on a fresh scan screen, is refused by the server while the first
        // box is bound, and the bound box keeps its serial.
        type(open(ScanQRCodeActivity_.class, ScanQRCodeActivity_.intent(RuntimeEnvironment.getApplication())
                .mType(ScanQRCodeActivity.TYPE_CONFIDANT_BOX).get()), "12600000002");
        assertTrue(waitFor(() -> "已绑定血糖盒子，请先解绑".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("12600000001", me.box.get("sn"));

        // a reading measured while connected (no import) opens the one-reading screen, which saves it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDeviceActivity_ screen = open(BluetoothDeviceActivity_.class, null);
        BluetoothGatt gatt = connectMeter(screen);
        // No batch import was chosen, so a single measurement opens the one-reading screen instead
        // of going straight to the table.
        send(gatt, gatt.getService(GLUCOSE).getCharacteristic(MEASUREMENT), 0x06, 3, 0, 0xE1, 0x07, 3, 15, 8, 0, 0, 0x38, 0xC0, 0x11);
        RcdBluetoothBloodSugarActivity_ reading = openNext(screen, RcdBluetoothBloodSugarActivity_.class);
        assertEquals("5.6", text(reading, R.id.mTextBloodValue));
        // Saving on that screen writes one local record carrying the value, which the poll counts.
        reading.findViewById(R.id.ll_nav_right).performClick();
        assertTrue("saved", waitFor(() -> ((PDApplication) RuntimeEnvironment.getApplication()).getDaoSession().getRcdDao().queryBuilder()
                .where(RcdDao.Properties.UserId.eq(String.valueOf(me.id)), RcdDao.Properties.Content.like("%5.6%")).count() == 1));
    }
}
