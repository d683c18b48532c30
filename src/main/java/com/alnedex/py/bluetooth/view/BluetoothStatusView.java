/*
 * Drives a three-step status panel that turns Bluetooth on, finds and connects a glucose meter
 * over Bluetooth LE, and then either hands one live reading to a measurement screen or imports all
 * stored readings into the local record table. Control starts in initData. It either asks the
 * system to enable Bluetooth or goes straight to initSomething, which registers this view with the
 * shared GlucoseManager and starts a time-limited LE scan. A matching scan result triggers a
 * connection, and the manager then reports back through the GlucoseManagerCallbacks overrides,
 * which update the check boxes and a set of boolean flags. Those flags are shared by the scan,
 * import, timeout and disconnect paths. An optional OnDeviceStatusListener is told about
 * connection changes and about the end of each import.
 */
package com.alnedex.py.bluetooth.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnedex.bluetooth.GlucoseManager;
import com.alnedex.bluetooth.GlucoseManagerCallbacks;
import com.alnedex.bluetooth.GlucoseRecord;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.service.SyncService_;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.DateTime;

@TargetApi(Build.VERSION_CODES.KITKAT)
@EViewGroup
public class BluetoothStatusView extends LinearLayout implements GlucoseManagerCallbacks {

    /**
     * True from the start of a batch import until it completes, fails or the device disconnects;
     * onDataSetChanged uses it to choose between storing a record and opening the live-reading
     * screen.
     */
    private   boolean isImportingData = false;
    private   boolean isDeviceSupport = true;
    /**
     * Set by disconnect so that a pending five-minute timeout in countTime does nothing.
     */
    private   boolean isImportAbort;//导入被终止
    /**
     * Becomes true once the first record of a batch import arrives; monitorImport re-requests the
     * records only while it is still false.
     */
    private boolean isImportIng;//导入中
    /**
     * Guards scanDevice so that only one LE scan and one timeout run at a time; cleared by
     * stopScan and disconnect.
     */
    private   boolean isScanning;//是否正扫描蓝牙设备中
    private   boolean isBonded;//是否bond成功
    private   boolean isConnected;//连接成功
    /**
     * Set by disconnect and cleared only in onError; while it is set, onDeviceDisconnected does
     * not start a new scan.
     */
    private   boolean isDisconnect;

    /**
     * Set when a scan ends because a matching meter was found, so that stopScan skips the
     * not-found tip.
     */
    private boolean isStopedByDeviceConnected;

    /**
     * Public so the host activity can recognise the result of the enable request started in
     * isBluetoothEnable.
     */
    public static final int BLUETOOTH_ENABLE_REQUEST_CODE = 0x121;//蓝牙设备开启请求码

    @ViewById
    CheckBox mCheckBluetoothStatus, // 启用蓝牙
            mCheckBluetoothConnect, // 连接血糖仪
            mCheckBluetoothImport; // 导入到移约
    @ViewById
    View mLayoutConnect;
    @ViewById
    View mLayoutMeasureImport;
    @ViewById
    ImageView mImageStep1, mImageStep2;

    private GlucoseManager mGlucoseManager;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Bound to the looper of the thread that constructs the view; used only to post the scan
     * timeout.
     */
    private Handler mHandler = new Handler();
    /**
     * Milliseconds a scan may run before the task posted in scanDevice stops it: 60000 ms is one
     * minute.
     */
    private static final int SCAN_DURATION = 60000;// 扫描60秒钟

    //yuwell血糖仪广播
    private static final UUID[] UUIDS = {GlucoseManager.GLS_SERVICE_UUID};
    /**
     * Assigned by casting the view's context in initData, so the view has to be hosted directly by
     * an Activity.
     */
    Activity mActivity;

    @Bean
    UserUtility mUserUtility;
    PYApplication mApplication;
    RcdDao mRcdDao;


    /**
     * Records inserted during the current batch import; cleared when an import starts and passed
     * to the record list screen when it completes.
     */
    private ArrayList<Rcd> mRecordList = new ArrayList<Rcd>();

    private OnDeviceStatusListener mListener;


    /**
     * onDataOperateFinished is called from resetImportStatus, so it fires both after an import
     * timeout and when the meter has no new records.
     */
    public interface OnDeviceStatusListener {

        void onDeviceConnected();

        void onDeviceDisconnected();

        void onDataOperateFinished();
    }

    public BluetoothStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BluetoothStatusView(Context context) {
        super(context);
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_bluetooth_status, this);
        mApplication = (PYApplication) this.getContext().getApplicationContext();
    }

    @AfterViews
    void initData() {
        mBluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        //判断蓝牙是否开启
        isBluetoothEnable();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mActivity = (Activity) getContext();
    }

    /**
     * 蓝牙设备状态
     */
    @UiThread
    void isBluetoothEnable() {
        // Clears every step first, so the panel starts from its initial look whether or not
        // Bluetooth is already on.
        resetAllStatus();
        if (!mBluetoothAdapter.isEnabled()) {
            // When Bluetooth is off, only the system dialog is shown; initSomething has to be
            // called after the user enables Bluetooth.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) getContext()).startActivityForResult(intent, BLUETOOTH_ENABLE_REQUEST_CODE);
        } else {
            initSomething();
        }
    }

    /**
     * 初始化血糖管理器
     */
    private void initGlucoseManager() {
        mGlucoseManager = GlucoseManager.getGlucoseManager();
        // Every later connection, record and error event reaches this view through the overrides
        // below.
        mGlucoseManager.setGattCallbacks(this);
    }

    public void initSomething() {
        // The manager receives its callbacks before the scan starts, so a device found by the scan
        // can report back here.
        enableBluetoothStatus();
        initGlucoseManager();
        waitConnectStatus();
        scanDevice();
    }

    /**
     * 蓝牙已打开
     */
    @UiThread
    public void enableBluetoothStatus() {
        mCheckBluetoothStatus.setChecked(true);
        mCheckBluetoothStatus.setText("蓝牙已打开");
    }

    /**
     * 等待连接状态
     */
    @UiThread
    public void waitConnectStatus() {
        // Each step image's background has to be an AnimationDrawable, or this cast throws; the
        // method runs again after each disconnection to restart the waiting look.
        AnimationDrawable ad = (AnimationDrawable) mImageStep1.getBackground();
        ad.start();
        mLayoutConnect.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bluetooth_alpha_in));
        mCheckBluetoothConnect.setChecked(true);
        mCheckBluetoothConnect.setText("等待连接");
    }

    /**
     * 已连接状态
     */
    @UiThread
    public void connectedStatus() {
        // Set on the UI thread; setImportDataStr reads it to decide whether a batch import may
        // start.
        isConnected = true;
        mLayoutConnect.clearAnimation();
        AnimationDrawable ad = (AnimationDrawable) mImageStep2.getBackground();
        ad.start();
        mCheckBluetoothConnect.setChecked(true);
        mCheckBluetoothConnect.setText("连接成功");
        dataReadyStatus();
    }

    /**
     * 导入完成时是否，复位状态
     */
    private void resetImportStatus() {
        // Shared end of an import, used after a timeout and when the meter reports no new data.
        mLayoutMeasureImport.clearAnimation();
        mCheckBluetoothImport.setText("已完成");
        if (!CommonUtility.Utility.isNull(mListener)) {
            mListener.onDataOperateFinished();
        }
        // Both flags must be cleared, or importAllData would ignore the next import request.
        isImportIng = false;
        isImportingData = false;
    }

    /**
     * 导入数据，准备就绪
     */
    public void dataReadyStatus() {
        // Carries no @UiThread, so it relies on connectedStatus, which already runs on the UI
        // thread.
        mLayoutMeasureImport.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bluetooth_alpha_in));
        mCheckBluetoothImport.setChecked(true);
    }

    /**
     * 复位所有状态
     */
    @UiThread
    public void resetAllStatus() {
        mCheckBluetoothStatus.setChecked(false);
        mCheckBluetoothStatus.setText("打开蓝牙");
        mCheckBluetoothConnect.setChecked(false);
        mCheckBluetoothConnect.setText("等待连接");
        mCheckBluetoothImport.setChecked(false);
        mLayoutConnect.clearAnimation();
        mLayoutMeasureImport.clearAnimation();
        // Any failure here, such as a background that is not an AnimationDrawable, is only logged,
        // so the check box resets above still take effect; each animation is rewound to frame 0.
        try {
            AnimationDrawable ad = (AnimationDrawable) mImageStep1.getBackground();
            ad.stop();
            ad.selectDrawable(0);
            ad = (AnimationDrawable) mImageStep2.getBackground();
            ad.stop();
            ad.selectDrawable(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描蓝牙设备
     */
    @UiThread
    public void scanDevice() {
        if (!isScanning) {
            CommonUtility.DebugLog.log("正在扫描蓝牙血糖仪");
            isScanning = true;
            // Cleared for each new scan, so the timeout tip appears again unless this scan finds a
            // device.
            isStopedByDeviceConnected = false;
            // Filters on the glucose service UUID, so only devices advertising it reach
            // mLEScanCallback.
            mBluetoothAdapter.startLeScan(UUIDS, mLEScanCallback);    //过滤的是本程序支持的蓝牙设备
            // Removing every pending message leaves only this scan's timeout queued, so an older
            // timeout cannot cut a newer scan short.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The scan may already have been stopped by a found device or by disconnect.
                    if (isScanning) {
                        stopScan();
                    }
                }
            }, SCAN_DURATION);

        }
    }

    /**
     * 停止扫描
     */
    @UiThread
    void stopScan() {
        try {
            if (isScanning) {
                // The tip appears only when the timeout, not a found device, ends the scan.
                if(!isStopedByDeviceConnected) {
                    CommonUtility.DialogUtility.tip(getContext(), "哎呀，没有发现您的血糖仪，快打开它吧");
                }
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothAdapter.stopLeScan(mLEScanCallback);
                isScanning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 蓝牙4.0 搜索扫描方式
    private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices are matched by a fixed, case-insensitive substring of their advertised name;
            // unnamed devices are ignored.
            if (device != null && device.getName() != null
                    && device.getName().toLowerCase(Locale.getDefault()).contains("yuwell")) {// yuwell  血糖仪
                Activity currentContext = (Activity) getContext();
                // No connection starts once the host activity is finishing.
                if (!currentContext.isFinishing()) {
                    // connectDevice runs before stopScan, so its flag is already set and no
                    // not-found tip appears.
                    connectDevice(device);
                    stopScan();
                }
            }
        }
    };

    @UiThread
    void connectDevice(BluetoothDevice device) {
        isStopedByDeviceConnected = true;
        // Connects with the application object rather than the activity.
        mGlucoseManager.connect(mApplication, device);
    }

//------------------------------以下为数据的导入 回调操作-----------------------------------------------------------------------------------------------------

    public void setImportDataStr(int checkedRadioButtonId, String str) {
        // Called with the id of the selected mode button. Live mode only warns while a batch
        // import runs; batch mode starts an import only when a meter is connected and bonded.
        mCheckBluetoothImport.setText(str);
        if (checkedRadioButtonId == R.id.radiobtn_real_time) {
            if (isImportingData) {
                CommonUtility.DialogUtility.tip(getContext(), "正在导入数据，请稍后...");
            }
        } else if (checkedRadioButtonId == R.id.radiobtn_batch) {
            if (!isConnected) {
                CommonUtility.DialogUtility.tip(getContext(), "请连接您的血糖仪吧～");
            } else if (!CommonUtility.Utility.isNull(mCurrentConnectDevice)) {
                // The bond state is read from the device again instead of relying on isBonded,
                // which the callbacks set asynchronously.
                isBonded = mCurrentConnectDevice.getBondState() == BluetoothDevice.BOND_BONDED;
                if (isBonded) {
                    importAllData();
                } else {
                    CommonUtility.UIUtility.toast(getContext(), "血糖仪绑定失败，暂不支持数据导入");
                }
            } else {
                CommonUtility.UIUtility.toast(getContext(), "发生未知错误，请退出重新再试");
            }
        }
    }

    private void importAllData() {
        // Repeated requests during a running import are ignored.
        if (!isImportingData) {
            isImportingData = true;
            isImportAbort = false;
            mRecordList.clear();
            // The records are requested once, then monitorImport retries once after five seconds
            // if nothing has arrived.
            mGlucoseManager.getAllRecords();
            monitorImport();
            // Any earlier timeout is cancelled without interrupting it, so only this import's
            // five-minute timeout is pending.
            BackgroundExecutor.cancelAll("countTime", false);
            countTime();
        }
    }

    /**
     * 5 min 数据导入失败
     */
    @Background(id = "countTime", delay = 300000)//5分钟后
    void countTime() {
        // After 300000 ms (five minutes), the import counts as failed if it is still running and
        // disconnect has not aborted it.
        if (isImportingData && !isImportAbort) {
            importDataFail();
        }
    }

    @UiThread
    void importDataFail() {
        CommonUtility.DialogUtility.tip(getContext(), "蓝牙数据导入失败，请稍后再试");
        resetImportStatus();
    }

    /**
     * 5s 监听数据导入
     */
    @Background(delay = 5000)
    void monitorImport() {
        // Records arriving set isImportIng, which suppresses this single retry.
        if (!isImportIng) {
            mGlucoseManager.getAllRecords();
        }
    }

    public boolean getImportDataStatus() {
        return isImportingData;
    }

//------------------------------以下为蓝牙 回调操作-----------------------------------------------------------------------------------------------------

    @Override
    public void onGlucoseMeasurementNotificationEnabled() {
        CommonUtility.DebugLog.log("onGlucoseMeasurementNotificationEnabled--------");
        Activity currentContext = (Activity) getContext();
        // An enabled measurement notification is treated as the point at which the meter is fully
        // connected; if the activity is already finishing, the link is closed instead.
        if (!currentContext.isFinishing()) {
            connectedStatus();
            if (!CommonUtility.Utility.isNull(mListener)) {
                mListener.onDeviceConnected();
            }
        } else {
            disconnect();
        }
    }

    @Override
    public void onGlucoseMeasurementContextNotificationEnabled() {
        CommonUtility.DebugLog.log("onGlucoseMeasurementContextNotificationEnabled--------");
    }

    @Override
    public void onRecordAccessControlPointIndicationsEnabled() {
        CommonUtility.DebugLog.log("onRecordAccessControlPointIndicationsEnabled--------");
    }

    @Override
    public void onOperationStarted() {
        CommonUtility.DebugLog.log("onOperationStarted--------");
        // Any started operation marks an import as running, so the records that follow are stored
        // rather than opened as a live reading.
        isImportingData = true;
    }

    @UiThread
    @Override
    public void onOperationCompleted() {
        CommonUtility.DebugLog.log("onOperationCompleted--------");
        // With new records, the app refreshes blood records, uploads, reports the count, shows the
        // imported list and closes; with none, it only tips and resets the import state.
        if(mRecordList.size() > 0){
            EventTypeRecord eventTypeRecord = new EventTypeRecord();
            eventTypeRecord.setTag(RecordType.BLOOD.intVal());
            EventBus.getDefault().post(eventTypeRecord);
            SyncService_.getInstance_(getContext()).uploadRecord2Server(); //强制同步

            ActionInfo mActionInfo = new ActionInfo(2, "yuyue780blue", "", mRecordList.size() + "");
            PYApplication.mReport.saveOnClick(getContext(), mActionInfo);

            AllRecordActivity_.intent(getContext()).mBluetoothRcds(mRecordList).start();
            EventBus.getDefault().post(new EventTypeUpdateScore());
            ((Activity) getContext()).finish();
            // disconnect sets isDisconnect, so the disconnection callback that follows does not
            // start a new scan.
            disconnect();
        }else{
            CommonUtility.DialogUtility.tip(getContext(), "没有新的录入数据");
            resetImportStatus();
        }

    }

    @Override
    public void onOperationFailed() {
        CommonUtility.DebugLog.log("onOperationFailed--------");
        // A failed operation is aborted on the manager.
        mGlucoseManager.abort();
    }

    @Override
    public void onOperationAborted() {
        CommonUtility.DebugLog.log("onOperationAborted--------");
    }

    @Override
    public void onOperationNotSupported() {
        CommonUtility.DebugLog.log("onOperationNotSupported--------");
    }

    @Override
    public void onDataSetChanged() {
        int count = mGlucoseManager.getRecords().size();
        CommonUtility.DebugLog.log("------------onDataSetChanged" + count);
        if (count > 0) {
            // Only the entry at the last index is used for each notification.
            GlucoseRecord mGlucoseRecord = mGlucoseManager.getRecords().valueAt(count - 1);
            if (isImportingData) {//导入
                isImportIng = true;
                insertRecord(mGlucoseRecord);
            } else {//实时
                disconnect();
                // Outside an import the record is a live reading: the link is closed, the value
                // and time go to the measurement screen, and this activity closes. Example: a
                // concentration of 0.0056 times 1000 is formatted as "5.6", and a time of
                // 1500000000789 ms becomes 1500000000000 after dividing and multiplying by 1000.
                RcdBluetoothBloodSugarActivity_.intent(getContext()).
                        mMeasureData(String.format(Locale.US, "%.1f", mGlucoseRecord.glucoseConcentration * 1000)).
                        mMeasureDataActionTime(mGlucoseRecord.time.getTimeInMillis() / 1000 * 1000).
                        start();
                ((Activity) getContext()).finish(); // 面板中 不显示
            }
        }
    }

    /**
     * Synchronized so that concurrent calls on this view cannot both pass the duplicate check for
     * the same reading.
     */
    synchronized void insertRecord(GlucoseRecord mGlucoseRecord) {
        long actionTime = mGlucoseRecord.time.getTimeInMillis() / 1000;
        // Skips readings already stored for this user. Example: actionTime 1500000000 seconds
        // matches a stored value of "1500000000000", because the seconds string is a prefix of the
        // stored milliseconds string.
        long count = mRcdDao.queryBuilder().where(RcdDao.Properties.ActionTime.like(actionTime + "%"),
                RcdDao.Properties.Deleted.eq("1"),
                RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().getUserId())).count();
        if (count == 0l) {
            Rcd mRcd = new Rcd();
            BloodSugarContent content = new BloodSugarContent();
            content.bldsugar_value = String.format(Locale.US, "%.1f", mGlucoseRecord.glucoseConcentration * 1000);
            content.device_type = "1";
            content.bldsugar_situation = BloodSugarContent.getRcdBloodSugarSituation();
            DateTime dateTime = new DateTime(mGlucoseRecord.time.getTimeInMillis());
            // Counts this user's records on the same calendar day, from midnight to the next
            // midnight, that already have the same situation; if there are any, the new record
            // uses the situation mapped from the "随机" key instead.
            count = mRcdDao.queryBuilder()
                    .where(RcdDao.Properties.ActionTime.between(dateTime.withTime(0, 0, 0, 0).getMillis(),
                                    dateTime.plusDays(1).withTime(0, 0, 0, 0).getMillis()),
                            RcdDao.Properties.Content.like("%\"bldsugar_situation\":\"" + content.bldsugar_situation + "\"%"),
                            RcdDao.Properties.Deleted.eq("1"), RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().getUserId())).count();
            if (count > 0l) {
                content.bldsugar_situation = BloodSugarContent.BLOOD_SUGAR_SITUATION.get("随机");
            }
            mRcd.setType(RecordType.BLOOD.intVal() + "");
            mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
            mRcd.setLastModifyTime(CommonUtility.CalendarUtility.getCurrentWithoutMill());
            // A freshly built Rcd gets a random UUID when it has none.
            if (CommonUtility.Utility.isNull(mRcd.getUuid())) {
                mRcd.setUuid(UUID.randomUUID().toString());
            }
            mRcd.setCreateTime(System.currentTimeMillis() + "");
            mRcd.setDeleted("1");
            mRcd.setState("2");
            mRcd.setUserId(mUserUtility.getUserEntity().getUserIdStr());
            // Stored in milliseconds with the sub-second part dropped, which keeps it in the form
            // the prefix query above expects.
            mRcd.setActionTime((actionTime * 1000) + "");
            // Added to the list before the insert, so onOperationCompleted counts and shows it.
            mRecordList.add(mRcd);
            mRcdDao.insert(mRcd);
        }
    }

    @Override
    public void onNumberOfRecordsRequested(int arg0) {
        CommonUtility.DebugLog.log("onNumberOfRecordsRequested--------");
    }

    @UiThread
    @Override
    public void onDeviceConnected(BluetoothDevice mBluetoothDevice) {
        CommonUtility.DebugLog.log("onDeviceConnected--------" + toString());
        Activity currentContext = (Activity) getContext();
        // Remembers the device for setImportDataStr and for reconnects in onError, and starts
        // bonding if the device is not bonded yet.
        if (!currentContext.isFinishing()) {
            mCurrentConnectDevice = mBluetoothDevice;
            isBonded = (BluetoothDevice.BOND_BONDED == mBluetoothDevice.getBondState());
            CommonUtility.DebugLog.log("--------bond status is: " + isBonded);
            if (!isBonded) {
                mBluetoothDevice.createBond();//去绑定 血糖仪
            }
        } else {
            disconnect();
        }

    }

    @UiThread
    @Override
    public void onDeviceDisconnected() {
        CommonUtility.DebugLog.log("onDeviceDisconnected--------");
        // Clears the connection and import flags, so a later import has to wait for a new
        // connection.
        isConnected = false;
        isImportingData = false;
        isImportIng = false;
        waitConnectStatus();
        mCheckBluetoothImport.setChecked(false);
        // Rescans automatically only when the device is supported, no scan is running and the
        // disconnection was not requested through disconnect.
        if (isDeviceSupport && !isScanning && !isDisconnect) {
            scanDevice();
        }
        if (!CommonUtility.Utility.isNull(mListener)) {
            mListener.onDeviceDisconnected();
        }
        isBonded = false;
    }

    @Override
    public void onLinklossOccur() {
        CommonUtility.DebugLog.log("onLinklossOccur--------");
    }

    @Override
    public void onServicesDiscovered(boolean arg0) {
        CommonUtility.DebugLog.log("onServicesDiscovered--------");
    }

    @Override
    public void onBatteryValueReceived(int arg0) {
        CommonUtility.DebugLog.log("onBatteryValueReceived--------");
    }

    @UiThread
    @Override
    public void onBondingRequired(BluetoothDevice mBluetoothDevice) {
        CommonUtility.DebugLog.log("onBondingRequired--------" + mBluetoothDevice.getName());
        // This local variable shadows the field, so the check leaves the isBonded field unchanged.
        boolean isBonded = (BluetoothDevice.BOND_BONDED == mBluetoothDevice.getBondState());
        if (!isBonded) {
            doRequestPairing(mBluetoothDevice);
        } else {
            CommonUtility.DebugLog.log("current bluetooth device has bonded");
        }
    }

    @Override
    public void onBonded() {
        CommonUtility.DebugLog.log("onBonded--------");
        isBonded = true;
    }

    @Override
    public void onError(String message, final int errorCode) {
        CommonUtility.DebugLog.log("onError--------" + message + errorCode);
        // Only this message or error code 133 starts the reconnect below; other errors are only
        // logged.
        if ("Error on connection state change".equals(message) || 133 == errorCode) {
            Activity currentContext = (Activity) getContext();
            if (!currentContext.isFinishing()) {
                disconnect();
                // disconnect has just set isDisconnect; clearing it lets a later
                // onDeviceDisconnected scan again.
                isDisconnect = false;
                resetAllStatus();
                enableBluetoothStatus();
                waitConnectStatus();
                // Reconnects directly to the last known device, and scans only when none has been
                // seen yet.
                if (!CommonUtility.Utility.isNull(mCurrentConnectDevice)) {
                    mGlucoseManager.connect(getContext(), mCurrentConnectDevice);
                } else {
                    if (isDeviceSupport && !isScanning) {
                        scanDevice();
                    }
                }
            }

        }
    }

    @UiThread
    @Override
    public void onDeviceNotSupported() {
        // Once this is false, neither onDeviceDisconnected nor onError starts a new scan.
        isDeviceSupport = false;
        CommonUtility.DialogUtility.tip(getContext(), "当前设备蓝牙不支持")
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((Activity) getContext()).finish();
                    }
                });
    }

    public void setOnDeviceStatusListener(OnDeviceStatusListener listener) {
        mListener = listener;
    }

    /**
     * Last device reported by onDeviceConnected; it is never cleared here, so onError can
     * reconnect to it after a drop.
     */
    private BluetoothDevice mCurrentConnectDevice;


    public boolean isConnected() {
        return isConnected;
    }

    public void disconnect() {
        CommonUtility.DebugLog.log("disconnect.........");
        try {
            // isImportAbort makes a pending countTime do nothing, and isDisconnect blocks the
            // automatic rescan.
            isDisconnect = true;
            isImportAbort = true;
            stopScan();
            mGlucoseManager.closeBluetoothGatt(); //关闭本次连接通道
            // stopScan stops the LE scan only while isScanning is true, so the scan is stopped
            // again here and the flag cleared regardless.
            mBluetoothAdapter.stopLeScan(mLEScanCallback);
            isScanning = false;
            CommonUtility.DebugLog.log("disconnect.........finish....");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void doRequestPairing(BluetoothDevice btDevice) {
        // Sets a fixed six-digit PIN through setPin, then confirms pairing; any exception is only
        // logged.
        try {
            String default_pwd = "000000";
            boolean o = setPin(btDevice.getClass(), btDevice, default_pwd);
            CommonUtility.DebugLog.log(o + "------o=配对1111");
            btDevice.setPairingConfirmation(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean setPin(Class btClass, BluetoothDevice btDevice, String str) throws Exception {
        Boolean returnValue = false;
        try {
            // Looks up setPin(byte[]) on the device's class by reflection and calls it with the
            // UTF-8 bytes of str; lookup and invocation errors are logged, not thrown.
            Method removeBondMethod = btClass.getDeclaredMethod("setPin", byte[].class);
            returnValue = (Boolean) removeBondMethod.invoke(btDevice, convertPinToBytes(str));
            CommonUtility.DebugLog.e("returnValue" + returnValue);
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * @param pin pin as string
     * @return byte array representation (null for invalid input)
     */
    private byte[] convertPinToBytes(String pin) {
        byte[] pinBytes;
        if (pin == null) {
            return null;
        }
        try {
            pinBytes = pin.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            CommonUtility.DebugLog.log("UTF-8 not supported?!?");  // this should not happen
            return null;
        }
        // Bluetooth PINs are 1 to 16 bytes long; a six-character ASCII PIN yields six bytes, while
        // an empty or longer string gives null.
        if (pinBytes.length <= 0 || pinBytes.length > 16) {
            return null;
        }
        return pinBytes;
    }
}
