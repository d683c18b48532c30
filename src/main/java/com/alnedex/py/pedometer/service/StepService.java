/*
 * Counts the user's steps in a background service. Today's total lives in the static
 * StepDetector.CURRENT_STEP and is saved to one Pedometer row per local day and one StepRecord row
 * per hour. onCreate records today's midnight, listens for screen and time broadcasts, submits
 * yesterday's record if the user has none, registers sensors on a new thread and starts a
 * repeating save timer. Counts arrive through onSensorChanged (step counter or step detector) or
 * through the accelerometer StepDetector callback. Each change goes to the listener and out as a
 * broadcast, and day rollover saves the old day before switching keys.
 */
package com.alnedex.py.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Pedometer;
import com.alnedex.pd.db.entity.PedometerDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.StepRecord;
import com.alnedex.pd.db.entity.StepRecordDao;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.pedometer.CountDownTimer;
import com.alnedex.py.pedometer.StepDetector;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.joda.time.DateTime;

@EService
public class StepService extends Service implements SensorEventListener {
    private static final String TAG = "step";

    /**
     * Action of the broadcast sent by doCallback, carrying today's count, never negative, in the
     * "step" extra.
     */
    public static final String BROADCAST_RECEIVER_ACTION = "com.evdetec.patient.step";

    /**
     * Epoch millis of the current local day's midnight, used as the key of today's Pedometer row;
     * after onCreate only checkNewDay moves it.
     */
    public long mTodayMills;

    /**
     * Yesterday's midnight in epoch millis, set by operateYesterdayStepData before
     * doInsertLocalStep reads it.
     */
    public long mYesterdayStartTime;
    /**
     * 没数据的那天的第一条数据步数
     */
    private int previousStep;
    /**
     * 是否有新的一天步数数据
     */
    private boolean isNewDay = false;
    /**
     * 广播接收者
     */
    private BroadcastReceiver mBatInfoReceiver;

    /**
     * 计时器
     */
    private static int duration = 30000;

    /**
     * The running save timer. Each one lasts duration millis and replaces itself in onFinish, so a
     * new duration takes effect only when the next timer is built.
     */
    private TimeCount mTimeCount;

    /**
     * Injected by AndroidAnnotations; used only to upload after yesterday's record is inserted.
     */
    @Bean
    SyncService mSyncService;
    /**
     * Supplies the user id that scopes the lookup of yesterday's record.
     */
    @Bean
    UserUtility mUserUtility;
    /**
     * Set in operateYesterdayStepData rather than beside the other DAOs in onCreate.
     */
    public RcdDao mRcdDao;
    StepRecordDao mStepRecordDao;
    PedometerDao mPedometerDao;
    PYApplication mApplication;
    /**
     * The partial wake lock made by getLock; a new one replaces and releases the previous one.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything saves or checks the day, since both key rows by this value.
        mTodayMills = new DateTime().withTime(0, 0, 0, 0).getMillis();

        // The DAOs and operateYesterdayStepData all need this application's DAO session, so the
        // cast comes first.
        mApplication = (PYApplication) getApplicationContext();
        mStepRecordDao = mApplication.getDaoSession().getStepRecordDao();
        mPedometerDao = mApplication.getDaoSession().getPedometerDao();
        initBroadcastReceiver();
        operateYesterdayStepData();
        // Sensor registration and the wake lock happen on a new thread, while the save timer
        // starts here without waiting for it.
        new Thread(new Runnable() {
            public void run() {
                startStepDetector();
            }
        }).start();
        startTimeCount();
    }


    /**
     * 初始化广播
     */
    private void initBroadcastReceiver() {
        // The receiver saves on every listed action except screen-on and time changes, so the
        // count reaches the database before the device sleeps, locks or shuts down.
        final IntentFilter filter = new IntentFilter();
        // 屏幕灭屏广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //日期修改
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        //关机广播
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // 屏幕亮屏广播
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // 屏幕解锁广播
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // 当长按电源键弹出“关机”对话或者锁屏时系统会发出这个广播
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Log.v(TAG, "screen on");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    Log.v(TAG, "screen off");
                    // 改为60秒一存储
                    save();
                    // Read only when startTimeCount builds the next TimeCount, so the timer
                    // already running keeps its original length.
                    duration = 60000;
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    Log.v(TAG, "screen unlock");
                    save();
                    // 改为30秒一存储
                    duration = 30000;
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    Log.v(TAG, "receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS  出现系统对话框");
                    save();
                } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    Log.v(TAG, "receive ACTION_SHUTDOWN");
                    save();
                } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                    Log.v(TAG, "receive ACTION_TIME_CHANGED");
                    // This moves to the new day if the date changed, then reloads today's row.
                    checkNewDay();
                    initTodayData();
                }
            }
        };
        registerReceiver(mBatInfoReceiver, filter);
    }


    /**
     * A timer whose finish checks the day, saves and starts a fresh TimeCount, forming an endless
     * save loop; its one-second ticks do nothing.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次是总时长,和计时的时间间隔
        }


        @Override
        public void onFinish() {// 计时完毕时触发
            mTimeCount.cancel();
            // The day check comes first. A timer finishing just after midnight saves, say, 8000
            // into yesterday's row and reloads today's count, usually 0. The save below then
            // writes today's row.
            checkNewDay();
            save();
            startTimeCount();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }


    /**
     * Reads the static duration on every call, 30000 or 60000 ms, with 1000 ms ticks.
     */
    private void startTimeCount() {
        mTimeCount = new TimeCount(duration, 1000);
        mTimeCount.start();
    }

    /**
     * Any difference from mTodayMills, forward or backward, switches days. The save must run
     * before mTodayMills moves, or the old day's count would land in the new day's row.
     * initTodayData then loads the new day's count and sets isNewDay when no row exists yet.
     */
    private void checkNewDay() {
        long today = new DateTime().withTime(0, 0, 0, 0).getMillis();
        if (today != mTodayMills) {
            save();
            mTodayMills = today;
            initTodayData();
        }
    }

    /**
     * Drops an earlier accelerometer detector before registering again; the wake lock is taken
     * before any sensor is registered.
     */
    private void startStepDetector() {
        if (sensorManager != null && stepDetector != null) {
            sensorManager.unregisterListener(stepDetector);
            sensorManager = null;
            stepDetector = null;
        }
        getLock(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // API level 19 introduced the step counter and step detector sensor types; lower levels go
        // straight to the accelerometer.
        if (Build.VERSION.SDK_INT >= 19) {
            addCountStepListener();
        } else {
            addBasePedoListener();
        }

    }

    /**
     * 获取传感器实例
     */
    private SensorManager sensorManager;
    /**
     * Source that feeds onSensorChanged: 0 for the step counter, 1 for the step detector, 2 for
     * the accelerometer fallback, and -1 when the API level chose the accelerometer. Only 0 and 1
     * change the count there.
     */
    private static int mStepSensor = -1;
    private StepDetector stepDetector;

    /**
     * 由传感器记步
     */
    private void addBasePedoListener() {
        // StepDetector counts from raw accelerometer data at the fastest rate. Steps reach this
        // service only through onChange, not onSensorChanged, so this path writes neither hourly
        // StepRecords nor the preference values.
        CommonUtility.DebugLog.e("step", "===============>>加速传感器");
        stepDetector = new StepDetector(this);
        // 获得传感器的类型，这里获得的类型是加速度传感器
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepDetector, sensor,
                SensorManager.SENSOR_DELAY_FASTEST);
        stepDetector.setOnSensorChangeListener(new StepDetector.OnSensorChangeListener() {

            @Override
            public void onChange() {
                CommonUtility.DebugLog.e("step", "=====>> step:" + StepDetector.CURRENT_STEP);
                doCallback(StepDetector.CURRENT_STEP);
            }
        });

    }

    /**
     * 由sensor记步
     */
    private void addCountStepListener() {
        // The step counter is preferred because it reports a running total since boot, which
        // onSensorChanged turns into today's count against a stored baseline. The detector sends
        // one event per step.
        Sensor detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (countSensor != null) {
            mStepSensor = 0;
            Log.v(TAG, "=========>>countSensor 步数传感器");
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_UI);
        } else if (detectorSensor != null) {
            mStepSensor = 1;
            Log.v(TAG, "=========>>detector");
            sensorManager.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            mStepSensor = 2;
            Log.e(TAG, "Count sensor not available! 没有可用的传感器，只能用加速传感器了");
            addBasePedoListener();
        }
    }

    /**
     * Releases any previous lock and acquires a new partial one with a timeout. Hours 7 to 22 get
     * 300000 ms and the rest get 5000 ms; at 6:30 the hour is 6, so the short timeout applies.
     */
    private synchronized PowerManager.WakeLock getLock(Context context) {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
                Log.v(TAG, "释放锁");
            }
            mWakeLock = null;
        }
        if (mWakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.setReferenceCounted(true);
            int hour = DateTime.now().getHourOfDay();
            if (hour < 23 && hour > 6) { // 23:00到早上7点之前不需要wake
                mWakeLock.acquire(300000);
            } else {
                mWakeLock.acquire(5000);
            }
        }
        Log.v(TAG, "得到了锁");
        return mWakeLock;
    }


    /**
     * Looks for a pedometer-type Rcd of the current user stamped at yesterday's midnight and stops
     * if one exists. Otherwise it inserts through doInsertLocalStep, then uploads only if a
     * positive id comes back.
     */
    public void operateYesterdayStepData() {
        mYesterdayStartTime = new DateTime().minusDays(1).withTime(0, 0, 0, 0).getMillis();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        List<Rcd> rcdList = mRcdDao.queryBuilder().where(RcdDao.Properties.Type.eq(RecordType.PEDOMETER.intVal())
                , RcdDao.Properties.ActionTime.eq(mYesterdayStartTime),
                RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().getUserId())).list();

        if ((rcdList != null ? rcdList.size() : 0) != 0) return;
        long localDataId = doInsertLocalStep();
        if (localDataId > 0) {
            mSyncService.uploadRecord2Server();
        }
    }

    /**
     * Hands on yesterday's midnight and the record DAO; a result of 0 or less skips the upload.
     */
    public long doInsertLocalStep() {
        return PYConstants.uploadPedometer(this, mYesterdayStartTime, mRcdDao);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Reloads today's count on every start request; START_STICKY asks the system to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initTodayData();
        return START_STICKY;
    }

    /**
     * 初始化今天的数据
     */
    private void initTodayData() {
        // With no row, nothing is saved yet today: the count starts at 0 and isNewDay makes the
        // next step-counter event set the baseline. One row restores its steps. With more rows
        // only an error is logged and both values keep their state, though the callback still
        // fires.
        List<Pedometer> list = mPedometerDao.queryBuilder().where(PedometerDao.Properties.Date.eq(mTodayMills)).list();
        if (list.size() == 0 || list.isEmpty()) {
            StepDetector.CURRENT_STEP = 0;
            isNewDay = true;
        } else if (list.size() == 1) {
            isNewDay = false;
            StepDetector.CURRENT_STEP = list.get(0).getSteps().intValue();
        } else {
            Log.e(TAG, "出错了！");
        }
        doCallback(StepDetector.CURRENT_STEP);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        CommonUtility.DebugLog.e(TAG, "===============>>>onSensorChanged");
        // Rollover is checked before stepBefore is read, so the first event of a new day is
        // measured from the reset count.
        checkNewDay();
        int stepBefore = StepDetector.CURRENT_STEP;

        if (mStepSensor == 0) {

            CommonUtility.DebugLog.e(TAG, "0000000000");
            if (isNewDay) {
                CommonUtility.DebugLog.e(TAG, "11111111111");
                // The day's first counter reading becomes the baseline: a reading of 10500 sets
                // previousStep to 10500, so the count is 0.
                previousStep = (int) event.values[0];
                isNewDay = false;
                // save writes previousSteps only when it inserts the row. If the timer already
                // created today's row, only the update below stores the new baseline.
                save();
                List<Pedometer> list = mPedometerDao.queryBuilder().where(PedometerDao.Properties.Date.eq(mTodayMills)).list();
                if (list != null && list.size() > 0) {
                    Pedometer pedometer = list.get(0);
                    pedometer.setPreviousSteps((long) previousStep);
                    mPedometerDao.update(pedometer);
                }
            } else {
                CommonUtility.DebugLog.e(TAG, "222222222222");
                List<Pedometer> list = mPedometerDao.queryBuilder().where(PedometerDao.Properties.Date.eq(mTodayMills)).list();
                if (list != null && list.size() > 0) {
                    Pedometer pedometer = list.get(0);
                    previousStep = pedometer.getPreviousSteps().intValue();
                    // Example: baseline 10500 and count 300, then the counter reads 50. 50 - 10500
                    // is below 300, so the baseline becomes 50 - 300 = -250 and the count stays
                    // 300. A later reading of 60 gives 310.
                    if ((int) event.values[0] - previousStep < StepDetector.CURRENT_STEP) {
                        // The counter restarted (e.g. after a reboot), so the baseline keeps today's count.
                        previousStep = (int) event.values[0] - StepDetector.CURRENT_STEP;
                        pedometer.setPreviousSteps((long) previousStep);
                        mPedometerDao.update(pedometer);
                    }
                }
            }
            StepDetector.CURRENT_STEP = (int) event.values[0] - previousStep;
            CommonUtility.DebugLog.e(TAG, "333333333333" + " ===== >" + StepDetector.CURRENT_STEP);
        } else if (mStepSensor == 1) {
            StepDetector.CURRENT_STEP++;
        }
        int step = StepDetector.CURRENT_STEP;
        try {
            CommonUtility.DebugLog.e(TAG, "44444444444444" + " 分时");
            // The hour bucket is the current time cut to the hour: at 14:37 it is the 14:00 row,
            // whose StepHour text is "14:00".
            DateTime dateTime = DateTime.now().withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
            long currentHourTime = dateTime.getMillis();
            List<StepRecord> listSpr = mStepRecordDao.queryBuilder().where(StepRecordDao.Properties.StepDateHour.eq(currentHourTime)).list();
            StepRecord stepRecord;
            if (listSpr != null && listSpr.size() > 0) {
                stepRecord = listSpr.get(0);
            } else {
                stepRecord = new StepRecord();
                stepRecord.setStepDate(dateTime.withTime(0, 0, 0, 0).getMillis());
                stepRecord.setStepDateHour(currentHourTime);
                stepRecord.setStepHour(dateTime.toString("HH:mm"));
            }
            // The hourly record grows by the change in today's count caused by this event.
            for (int i = stepBefore; i < step; i++) {
                stepRecord.plusStepCount();
            }
            // The row is written even when the loop added nothing, such as when the count did not
            // rise.
            mStepRecordDao.insertOrReplace(stepRecord);
        } catch (Exception e) {
            CommonUtility.DebugLog.e(TAG, "4444444444" + " exception");
            e.printStackTrace();
        }

        CommonUtility.DebugLog.e(TAG, "55555555555");
        // 记录今天的步数
        CommonUtility.SharedPreferencesUtility.put(
                this, PYConstants.getTodayPrefPedometerStepKey(), step);
        // 记录更新时间
        CommonUtility.SharedPreferencesUtility.put(
                this, "PEDOMETER_RECORD_TIME", CommonUtility.CalendarUtility.getToday());
        CommonUtility.DebugLog.e(TAG, "66666666666666");
        doCallback(step);

    }

    /**
     * 通知用户当前步数
     *
     * @param step
     */
    public void doCallback(int step) {
        // Negative counts go out as 0 to both the listener and the broadcast; -3 is reported as 0,
        // while CURRENT_STEP itself is left unchanged.
        if (mStepChangeInterface != null) {
            mStepChangeInterface.onStepChange(step < 0 ? 0 : step);
        }
        Intent intent = new Intent(BROADCAST_RECEIVER_ACTION);
        intent.putExtra("step", step < 0 ? 0 : step);
        sendBroadcast(intent);
    }

    /**
     * 保存步数
     */
    private void save() {
        int tempStep = StepDetector.CURRENT_STEP;
        // Rows are keyed by mTodayMills, which is set in onCreate and on each change of day. If more than one row
        // matches, nothing is written.
        List<Pedometer> list = mPedometerDao.queryBuilder().where(PedometerDao.Properties.Date.eq(mTodayMills)).list();
        if (list.size() == 0 || list.isEmpty()) {
            Pedometer pedometer = new Pedometer();
            pedometer.setDate(mTodayMills);
            pedometer.setSteps((long) tempStep);
            pedometer.setPreviousSteps((long) previousStep);
            mPedometerDao.insert(pedometer);
        } else if (list.size() == 1) {
            Pedometer pedometer = list.get(0);
            pedometer.setSteps((long) tempStep);
            mPedometerDao.update(pedometer);
        }
    }


    /**
     * Listener called by doCallback with each count before the broadcast is sent.
     */
    public interface StepChangeInterface {
        void onStepChange(int step);
    }

    /** The screen told of each new count besides the broadcast (the latest one set). */
    private static StepChangeInterface mStepChangeInterface;

    /**
     * Replaces any earlier listener; with null, direct calls stop while broadcasts continue.
     */
    public static void setStepChangeInterface(StepChangeInterface stepChangeInterface) {
        mStepChangeInterface = stepChangeInterface;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver and both possible sensor listeners and cancels the timer, then
        // starts the service again.
        stopForeground(true);
        unregisterReceiver(mBatInfoReceiver);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            if (stepDetector != null) {
                sensorManager.unregisterListener(stepDetector);
            }
        }
        // This instance's save timer ends with it; the restarted one has its own.
        mTimeCount.cancel();
        // StepService_ is the subclass AndroidAnnotations generates for @EService, and the restart
        // goes through it.
        Intent intent = new Intent(this, StepService_.class);
        startService(intent);
        super.onDestroy();
    }

    /**
     * Accuracy changes are ignored; only the readings in onSensorChanged are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
