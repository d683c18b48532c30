/*
 * Drives a three-step Bluetooth glucose-meter screen: it makes sure the adapter is on, scans for a
 * meter advertising the glucose service, connects through the GlucoseManager and then imports
 * readings. The view registers itself as the manager's callback target, so connection, record and
 * operation events come back into the methods below, which update three checkbox steps and their
 * animations. A reading that arrives outside a batch import opens a one-off entry screen. During a
 * batch import each reading is checked for duplicates and stored in the local Rcd table, and on
 * completion the stored records are announced, synced and shown. Flags such as isScanning,
 * isConnected, isBonded and isImportingData are shared between UI calls, delayed background checks
 * and Bluetooth callbacks, and they decide which branch each of these takes.
 */
package com.evdetec.patient.bluetooth.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.evdetec.patient.bluetooth.receiver.BluetoothPairingReceiver;
import com.evdetec.patient.record.AllRecordActivity_;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.sync.service.SyncService_;
import com.alnedex.bluetooth.GlucoseManager;
import com.alnedex.bluetooth.GlucoseManagerCallbacks;
import com.alnedex.bluetooth.GlucoseRecord;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@TargetApi(19)
@EViewGroup(R.layout.view_bluetooth_status)
public class BluetoothStatusView extends LinearLayout implements GlucoseManagerCallbacks {
    /**
     * Android hands this code back to the hosting Activity's onActivityResult when the system
     * enable-Bluetooth prompt closes, so the Activity can tell that result apart.
     */
    public static final  int BLUETOOTH_ENABLE_REQUEST_CODE = 289;  //蓝牙请求码
    /**
     * Milliseconds a scan may run, here 60000 ms or one minute, before the delayed runnable in
     * scanDevice stops it.
     */
    private final        int SCAN_DURATION                 = 60000;//搜索时常

    @ViewById(R.id.check_bluetooth_status)
    CheckBox mCheckBluetoothStatus;

    @ViewById(R.id.ll_connect)
    View     mLayoutConnect;

    @ViewById(R.id.img_bluetooth_step1)
    ImageView mImageStep1;

    @ViewById(R.id.check_bluetooth_connect)
    CheckBox  mCheckBluetoothConnect;

    @ViewById(R.id.ll_measure_import)
    View      mLayoutMeasureImport;

    @ViewById(R.id.check_bluetooth_import)
    CheckBox  mCheckBluetoothImport;

    @ViewById(R.id.img_bluetooth_step2)
    ImageView mImageStep2;

    private BluetoothAdapter                 mBluetoothAdapter;
    private BluetoothManager                 mBluetoothManager;
    private GlucoseManager                   mGlucoseManager;
    private boolean                          isScanning;//是否正在搜索中
    private boolean                          isConnected;//是否已连接
    /**
     * Set once the first record of a batch import has been handled; monitorImport reads it to
     * decide whether to ask for the records again.
     */
    private boolean                          isImportIng;//是否在导入中
    /**
     * Read by stopScan: when true, the not-found tip is suppressed.
     */
    private boolean                          isStopedByDeviceConnected;//是否通过连接外设的方式停止搜索
    private BluetoothDevice                  mCurrentConnectDevice;
    private OnDeviceStatusListener           mListener;

    /**
     * Service filter handed to startLeScan, so only devices advertising the glucose service are
     * reported.
     */
    private final UUID[] UUIDS = new UUID[]{GlucoseManager.GLS_SERVICE_UUID};

    Activity mActivity;

    @App
    WApplication mApplication;

    private boolean       isBonded;
    private Handler       mHandler         = new Handler();

    /**
     * True from onOperationStarted until the batch completes, is reset, times out or the device
     * disconnects; onDataSetChanged uses it to choose between storing a reading and opening the
     * single-entry screen.
     */
    private boolean       isImportingData  = false;             // 数据是否正在导入
    /**
     * Cleared by onDeviceNotSupported; after that, disconnects and connection errors no longer
     * restart the scan.
     */
    private boolean       isDeviceSupport  = true;
    /**
     * Records inserted during the current batch import; cleared when a new import starts and
     * passed to the records screen on completion.
     */
    private List<Rcd>     mRecordList      = new ArrayList<>();
    RcdDao                mRcdDao;
    @Bean
    UserUtility           mUserUtility;

    public BluetoothStatusView(Context context) {
        super(context);
    }

    public BluetoothStatusView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @AfterViews
    void initData() {
        // Runs after the layout views are bound, so the status checkboxes exist before
        // isBluetoothEnable resets them.
        mBluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        isBluetoothEnable();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mActivity = (Activity) getContext();
    }

    //判断蓝牙是否可用
    @UiThread
    void isBluetoothEnable() {
        resetAllStatus();
        // The rest of the setup in initSomething runs only when the adapter is already enabled;
        // otherwise the flow stops here at the system prompt.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) getContext()).startActivityForResult(enableIntent, BLUETOOTH_ENABLE_REQUEST_CODE);
        } else {
            initSomething();
        }
    }

    private void initGlucoseManager() {
        // The manager comes from a static getter, and setGattCallbacks points its events at this
        // view, so the callback methods below are driven by it.
        mGlucoseManager = GlucoseManager.getGlucoseManager();
        mGlucoseManager.setGattCallbacks(this);
    }

    /**
     * initGlucoseManager must run before scanDevice, because a scan hit calls connectDevice, which
     * uses mGlucoseManager and relies on this view already being its callback target.
     */
    void initSomething() {
        enableBluetoothStatus();
        initGlucoseManager();
        waitConnectStatus();
        scanDevice();
    }

    @UiThread
    public void enableBluetoothStatus() {
        mCheckBluetoothStatus.setChecked(true);
        mCheckBluetoothStatus.setText("蓝牙已打开"
        );
    }

    @UiThread
    public void waitConnectStatus() {
        // The step image background must be an AnimationDrawable or the cast fails; starting it
        // animates the waiting step.
        AnimationDrawable ad = (AnimationDrawable) mImageStep1.getBackground();
        ad.start();
        mLayoutConnect.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bluetooth_alpha_in));
        mCheckBluetoothConnect.setChecked(true); // 设为选中
        mCheckBluetoothConnect.setText("等待连接");
    }

    //连接状态
    public void connectedStatus() {
        // Setting isConnected here is what lets a batch import go ahead in setImportDataStr.
        isConnected = true;
        mLayoutConnect.clearAnimation();
        AnimationDrawable ad = (AnimationDrawable) mImageStep2.getBackground();
        ad.start();
        mCheckBluetoothConnect.setChecked(true);
        mCheckBluetoothConnect.setText("连接成功");
        dataReadyStatus();
    }

    /**
     * Clears both import flags, so a later batch request is accepted again, and tells the listener
     * the data step is done.
     */
    private void resetImportStatus() {
        mLayoutMeasureImport.clearAnimation();
        mCheckBluetoothImport.setText("已完成");
        if (!CommonUtility.Utility.isNull(mListener)) { mListener.onDataOperateFinished(); }

        isImportIng = false;
        isImportingData = false;
    }

    public void dataReadyStatus() {
        mLayoutMeasureImport.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bluetooth_alpha_in));
        mCheckBluetoothImport.setChecked(true);
    }

    //重置按钮状态
    @UiThread
    public void resetAllStatus() {
        mCheckBluetoothStatus.setChecked(false);
        mCheckBluetoothStatus.setText("打开蓝牙");
        mCheckBluetoothConnect.setChecked(false);
        mCheckBluetoothConnect.setText("等待连接");
        mCheckBluetoothImport.setChecked(false);
        mLayoutConnect.clearAnimation();
        mLayoutMeasureImport.clearAnimation();
        // Stopping the animation and selecting frame 0 puts each step image back on its first
        // frame instead of whatever frame it stopped on.
        AnimationDrawable ad1 = (AnimationDrawable) mImageStep1.getBackground();
        ad1.stop();
        ad1.selectDrawable(0);
        AnimationDrawable ad2 = (AnimationDrawable) mImageStep2.getBackground();
        ad2.stop();
        ad2.selectDrawable(0);
    }

    //扫描设备
    @UiThread
    public void scanDevice() {
        // The flag is cleared so a timeout stop shows the not-found tip unless a meter is found
        // first.
        isScanning = true; // 改变扫描状态
        isStopedByDeviceConnected = false; // 默认主动停止扫描
        mBluetoothAdapter.startLeScan(UUIDS, mLEScanCallback);
        // The timeout is posted on the view's Handler; if the scan has already stopped, isScanning
        // is false and the runnable does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isScanning) {
                    stopScan();
                }
            }
        }, SCAN_DURATION);
    }

    @UiThread
    void stopScan() {
        try {
            // The isScanning guard means repeated calls have no effect: only the first one stops
            // the scan and, when no meter caused the stop, shows the tip.
            if (isScanning) {
                if (!isStopedByDeviceConnected) {
                    CommonUtility.DialogUtility.tip(getContext(), "哎呀，没有发现您的血糖仪，快打开它吧");
                }
                mBluetoothAdapter.stopLeScan(mLEScanCallback);
                isScanning = false;
            }
        } catch (Exception e) {
            // Exceptions from stopLeScan or the dialog are printed and swallowed so they do not
            // propagate to the caller.
            e.printStackTrace();
        }
    }

    private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A device qualifies only if it has a name, and that name, lowercased in the default
            // locale, contains a fixed substring.
            if (device != null && device.getName() != null && device.getName().toLowerCase(Locale.getDefault()).contains("yuwell")) {
                // connectDevice is called before stopScan, so isStopedByDeviceConnected is already
                // true when stopScan checks it, which keeps the not-found tip from appearing.
                connectDevice(device);
                stopScan();
            }
        }
    };

    //连接设备
    @UiThread
    void connectDevice(BluetoothDevice device) {
        isStopedByDeviceConnected = true;
        mGlucoseManager.connect(mApplication, device);
    }

    //设置导入血糖仪显示数据字符串
    public void setImportDataStr(int checkId, String showData) {
        // checkId is the radio button the user chose; the text is shown on the import step in
        // every branch.
        mCheckBluetoothImport.setText(showData);
        switch (checkId) {
            case R.id.radiobtn_real_time:
                // Real-time mode starts nothing here; a reading pushed by the meter reaches
                // onDataSetChanged and, with no import running, opens the single-entry screen.
                if (isImportingData)
                    CommonUtility.DialogUtility.tip(getContext(), "正在导入数据，请稍后...");
                break;
            case R.id.radiobtn_batch:
                if (!isConnected) {
                    CommonUtility.DialogUtility.tip(getContext(), "请连接您的血糖仪吧～");
                    return;
                } else if (isBonded) {
                    importAllData();
                } else if (!CommonUtility.Utility.isNull(mCurrentConnectDevice)) {
                    CommonUtility.UIUtility.toast(getContext(), "正在请求配对，请稍后");
                    // A bond is requested and the import starts right after, without waiting for
                    // the pairing to finish.
                    BluetoothPairingReceiver.createBond(mCurrentConnectDevice);
                    importAllData();
                } else {
                    CommonUtility.UIUtility.toast(getContext(), "发生未知错误，请退出重新再试");
                }
                break;
            default:
                break;
        }
    }

    // 批量获取
    private void importAllData() {
        // The flag stops a second batch from clearing the list while records are still being
        // stored.
        if (!isImportingData) {
            mRecordList.clear();
            // monitorImport repeats this request after 5 s if no record has arrived, and countTime
            // checks for a stuck import after 15 s.
            mGlucoseManager.getAllRecords();
            monitorImport();
            countTime();
        }
    }

    @Background(delay = 15000)
    void countTime() {
        // Reports a failure only if the operation started and is still open 15 s later; a
        // completed or reset import has already cleared the flag.
        if (isImportingData) {
            importDataFail();
        }
    }

    @UiThread
    void importDataFail() {
        CommonUtility.DialogUtility.tip(getContext(), "蓝牙数据导入失败，请稍后再试");
        resetImportStatus();
    }

    /**
     * 监听是否数据导入
     * <p/>
     * 5秒后检查是否已有数据传回，如尚未开始传输则重新请求全部记录
     */
    @Background(delay = 5000)
    void monitorImport() {
        // isImportIng stays false until onDataSetChanged handles a first batch record, so a meter
        // that has sent nothing gets the request a second time.
        if (!isImportIng) {
            mGlucoseManager.getAllRecords();
        }
    }

    public boolean getImportDataStatus() {
        return isImportingData;
    }

    @Override
    public void onGlucoseMeasurementNotificationEnabled() {
        CommonUtility.DebugLog.log("onGlucoseMeasurementNotificationEnabled--------");
    }

    @Override
    public void onGlucoseMeasurementContextNotificationEnabled() {
        CommonUtility.DebugLog.log("onGlucoseMeasurementContextNotificationEnabled--------");
    }

    @Override
    public void onRecordAccessControlPointIndicationsEnabled() {
        CommonUtility.DebugLog.log("onRecordAccessControlPointIndicationsEnabled--------");
    }

    /**
     * 服务开始
     */
    @Override
    public void onOperationStarted() {
        CommonUtility.DebugLog.log("onOperationStarted--------");
        // From here on, incoming records are stored instead of opening the single-entry screen.
        isImportingData = true;
    }

    /**
     * 服务结束
     */
    @Override
    @UiThread
    public void onOperationCompleted() {
        CommonUtility.DebugLog.log("onOperationCompleted--------");
        // A non-empty list means at least one new record was inserted; readings skipped as
        // duplicates by insertRecord do not count.
        if (mRecordList.size() > 0) {
            EventTypeRecord event = new EventTypeRecord();
            event.setTag(RecordType.BLOOD.intVal());
            EventBus.getDefault().post(event);
            // Triggers a sync through the generated service instance after the rows have been
            // stored.
            SyncService_.getInstance_(getContext()).sync();

            ActionInfo mActionInfo = new ActionInfo(2, "yuyue780blue", "", "" + mRecordList.size());
            WApplication.mReport.saveOnClick(getContext(), mActionInfo);

            // The records screen gets the in-memory list of inserted rows, and the host Activity
            // is finished after the score event.
            AllRecordActivity_.intent(getContext()).mBluetoothRcds(mRecordList).start();

            EventBus.getDefault().post(new EventTypeUpdateScore());
            isImportingData = false;
            ((Activity) getContext()).finish();

        } else {
            CommonUtility.DialogUtility.tip(getContext(), "没有新的录入数据");
            // With nothing new stored, the import flags are cleared so the user can try again.
            resetImportStatus();
        }
    }

    @Override
    public void onOperationFailed() {
        CommonUtility.DebugLog.log("onOperationFailed--------");
    }

    @Override
    public void onOperationAborted() {
        CommonUtility.DebugLog.log("onOperationAborted--------");
    }

    @Override
    public void onOperationNotSupported() {
        CommonUtility.DebugLog.log("onOperationNotSupported--------");
    }

    /**
     * 数据变化  导入数据，如果是录入时导入一条只跳录入页，不存数据库。 如果是批量操作批量导入，存入数据库
     **/
    @Override
    public void onDataSetChanged() {
        // The manager holds the records received so far; only the last one, at index size - 1, is
        // handled on each change.
        int size = mGlucoseManager.getRecords().size();
        CommonUtility.DebugLog.log("------------onDataSetChanged" + size);
        if (size > 0) {
            GlucoseRecord sample = (GlucoseRecord) mGlucoseManager.getRecords().valueAt(size - 1);
            if (isImportingData) {
                isImportIng = true;
                insertRecord(sample);
            } else {
                // Example: a concentration of 0.0056 becomes "5.6" after multiplying by 1000 and
                // rounding to one decimal, and a time of 1234567890123 ms is truncated to
                // 1234567890000.
                RcdBluetoothBloodSugarActivity_.intent(getContext())
                .mMeasureData(String.format(Locale.US, "%.1f", sample.glucoseConcentration * 1000))
                .mMeasureDataActionTime(sample.time.getTimeInMillis() / 1000 * 1000).start();
                ((Activity) getContext()).finish();
            }
        }

    }

    /**
     * 存入数据库 Rcd
     */
    synchronized void insertRecord(GlucoseRecord sample) {
        // Seconds since the epoch, saved later as a millisecond string ending in 000; for example
        // 1234567890 is stored as "1234567890000", which the LIKE prefix below matches. The method
        // is synchronized on this view, so the duplicate check and the insert for one reading
        // finish before another reading starts.
        long actionTime = sample.time.getTimeInMillis() / 1000;

        // A record for the same user, at the same second and with Deleted "1", means this reading
        // is already stored, so nothing is inserted; repeated batch imports therefore skip
        // readings seen before.
        if (mRcdDao.queryBuilder().where(RcdDao.Properties.Action_time.like(actionTime + "%"), RcdDao.Properties.Deleted.eq("1"),
                                         RcdDao.Properties.User_id.eq(mUserUtility.getUserEntity().getUserId())).count() == 0) {
            Rcd              rcd     = new Rcd();
            BloodSugarContent content = new BloodSugarContent();
            content.bldsugar_value = String.format(Locale.US, "%.1f", sample.glucoseConcentration * 1000);
            content.device_type = "1";
            int    hour = sample.time.get(Calendar.HOUR_OF_DAY);
            String situationStr;
            // The reading's local hour picks a meal label; hours outside every range, such as 0,
            // 1, 4, 15 and 16, fall to the last branch. Example: hour 10 gives the third label,
            // hour 4 the fallback.
            if (2 <= hour  && hour < 4) {
                situationStr = "凌晨";
            } else if (5 <= hour  && hour < 9) {
                situationStr = "早餐前";
            } else if (9 <= hour  && hour < 11) {
                situationStr = "早餐后";
            } else if (11 <= hour  && hour < 13) {
                situationStr = "午餐前";
            } else if (13 <= hour  && hour < 15) {
                situationStr = "午餐后";
            } else if (17 <= hour  && hour < 19) {
                situationStr = "晚餐前";
            } else if (19 <= hour  && hour < 21) {
                situationStr = "晚餐后";
            } else if (21 <= hour && hour < 24) {
                situationStr = "睡前";
            } else {
                situationStr = "随机";
            }
            // The label is mapped to the stored code through BLOOD_SUGAR_SITUATION.
            content.bldsugar_situation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get(situationStr);
            DateTime  start  = new DateTime(sample.time.getTimeInMillis());
            DateTime  end    = start.plusDays(1);
            // Counts this user's stored records from midnight of the reading's day to midnight of
            // the next day whose JSON content holds the same situation code.
            long count  = mRcdDao.queryBuilder().where(RcdDao.Properties.Action_time.between(start.withTime(0, 0, 0, 0).getMillis(), end.withTime(0, 0, 0, 0).getMillis()),
                                                        RcdDao.Properties.Content.like("%\"bldsugar_situation\":\"" + content.bldsugar_situation + "\"%"),
                                                        RcdDao.Properties.Deleted.eq("1"), RcdDao.Properties.User_id.eq(mUserUtility.getUserEntity().getUserId())).count();
            // Only one record per situation per day keeps its meal label; any later reading with
            // that label on the same day is saved under the fallback label instead.
            if (count > 0) {
                content.bldsugar_situation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get("随机");
            }
            rcd.setType(RecordType.BLOOD.intVal() + "");
            rcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
            rcd.setLast_modify_time(CommonUtility.CalendarUtility.getCurrentWithoutMill());
            if (CommonUtility.Utility.isNull(rcd.getUuid())) {
                rcd.setUuid(UUID.randomUUID().toString());
            }
            rcd.setCreate_time(System.currentTimeMillis() + "");
            rcd.setDeleted("1");
            rcd.setState("2");
            rcd.setUser_id(mUserUtility.getUserEntity().getUserIdStr());
            // Stored as whole seconds times 1000, the same format the duplicate check searches
            // for.
            rcd.setAction_time(actionTime * 1000 + "");
            // Added to the list before the insert; onOperationCompleted uses this list to decide
            // whether anything new arrived.
            mRecordList.add(rcd);
            mRcdDao.insert(rcd);
        }
    }

    @Override
    public void onNumberOfRecordsRequested(int numberOfRecords) {
        CommonUtility.DebugLog.log("onNumberOfRecordsRequested--------");
    }

    @Override
    @UiThread
    public void onDeviceConnected(BluetoothDevice device) {
        CommonUtility.DebugLog.log("onDeviceConnected--------");
        connectedStatus();

        if (!CommonUtility.Utility.isNull(mListener)) { mListener.onDeviceConnected(); }
        mCurrentConnectDevice = device;
        // Remembered so setImportDataStr can choose between importing directly and requesting a
        // bond first.
        isBonded = BluetoothDevice.BOND_BONDED == device.getBondState();
    }

    /**
     * 设备断开
     */
    @Override
    @UiThread
    public void onDeviceDisconnected() {
        CommonUtility.DebugLog.log("onDeviceDisconnected--------");
        // The connection and import flags are cleared, the UI returns to waiting, and scanning
        // restarts unless the device was reported as unsupported.
        isConnected = false;
        isImportingData = false;
        waitConnectStatus();
        mCheckBluetoothImport.setChecked(false);
        if (isDeviceSupport) scanDevice();
        if (!CommonUtility.Utility.isNull(mListener)) { mListener.onDeviceDisconnected(); }
        isBonded = false;
    }

    @Override
    public void onLinklossOccur() {
        CommonUtility.DebugLog.log("onLinklossOccur--------");
    }

    @Override
    public void onServicesDiscovered(boolean optionalServicesFound) {
        CommonUtility.DebugLog.log("onServicesDiscovered--------");
    }

    @Override
    public void onBatteryValueReceived(int value) {
        CommonUtility.DebugLog.log("onBatteryValueReceived--------");
    }

    @Override
    @UiThread
    public void onBondingRequired(BluetoothDevice device) {
        CommonUtility.DebugLog.log("onBondingRequired--------" + device.getName());
    }

    @Override
    public void onBonded() {
        CommonUtility.DebugLog.log("onBonded--------");
        isBonded = true;
    }

    /**
     * 连接出错
     *
     * @param message   错误消息
     * @param errorCode 错误码
     */
    @Override
    public void onError(String message, int errorCode) {
        CommonUtility.DebugLog.log("onError--------" + message + errorCode);
        // Only this exact message resets the steps and restarts the scan; other errors are only
        // logged.
        if ("Error on connection state change".equals(message)) {
            resetAllStatus();
            enableBluetoothStatus();
            waitConnectStatus();
            if (isDeviceSupport) scanDevice();
        }
    }

    @Override
    @UiThread
    public void onDeviceNotSupported() {
        // Blocks the automatic rescans in onDeviceDisconnected and onError; tapping the tip dialog
        // finishes the host Activity.
        isDeviceSupport = false;
        DialogExt dialogExt = CommonUtility.DialogUtility.tip(getContext(), "当前设备蓝牙不支持");
        dialogExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * Callbacks for the host screen: the connect and disconnect methods mirror the device events,
     * and onDataOperateFinished is called from resetImportStatus.
     */
    public interface OnDeviceStatusListener {
        public void onDeviceConnected();

        public void onDeviceDisconnected();

        public void onDataOperateFinished();
    }

    public void setOnDeviceStatusListener(OnDeviceStatusListener listener) { mListener = listener; }

    // 停止搜索并断开连接，释放资源
    public void disconnect() {
        try {
            // isScanning is cleared before stopScan, so stopScan's guarded block is skipped and no
            // not-found tip is shown; the direct stopLeScan call stops the scan itself.
            isScanning = false;
            mBluetoothAdapter.stopLeScan(mLEScanCallback);
            stopScan();
            // Disconnects and then closes the GATT connection; any exception, for example when the
            // manager was never created because Bluetooth stayed off, is ignored.
            mGlucoseManager.disconnect();
            mGlucoseManager.closeBluetoothGatt();
        } catch (Exception e) { }
    }

    public boolean isConnected() {
        return isConnected;
    }
}
