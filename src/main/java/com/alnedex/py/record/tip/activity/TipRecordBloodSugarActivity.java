/*
 * Shows and edits the on/off state of the health-reminder switches (blood-sugar monitoring, drug,
 * sport) and a two-hour "record blood sugar" timer. Each switch state is kept in
 * SharedPreferences, and toggling a switch updates the matching Rmd rows through RmdDao before
 * asking WAlarmUtility to reset that plan. The two-hour timer stores its absolute trigger time, so
 * a reopened screen resumes the countdown from the time left. A background loop ticks once a
 * second and pushes each remaining time to the UI thread. The loop stops when isWaiting2Tip is
 * cleared or a newer countdown starts.
 */
package com.alnedex.py.record.tip.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.event.EventTypeRemind;
import com.alnedex.pd.patient.activity.ChooseSportPlanActivity_;
import com.alnedex.pd.patient.activity.DrugRemindActivity_;
import com.alnedex.pd.patient.activity.EditDrugPlanActivity_;
import com.alnedex.pd.patient.activity.MyMonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.SportRemindActivity_;
import com.alnedex.pd.patient.activity.SystemMonitorPlanListActivity_;
import com.alnedex.pd.patient.event.EventTypeMonitorPlan;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.utility.IntentUtility;
import com.alnedex.pd.view.chart.TipCountDownView;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TipRecordBloodSugarActivity extends PYBaseActivity {

    @ViewById
    UISwitchButton  mBloodSugarSwitch;
    @ViewById
    UISwitchButton  mDrugTipSwitch;
    @ViewById
    UISwitchButton  mSportTipSwitch;
    @ViewById
    UISwitchButton  mTwoHoursAfterSwitch;
    @ViewById
    TextView        mTextTime;
    @ViewById
    TipCountDownView mTipCountDownView;
    
    /**
     * Read by the background countdown loop on every tick, so setting it false from the UI thread
     * or from onDestroy ends a running countdown within about a second.
     */
    boolean isWaiting2Tip;

    /**
     * Each countdown call takes a new number from this counter, and a loop keeps running only
     * while its number is the latest. Starting a new countdown therefore retires any older loop
     * instead of letting two loops write to the same views.
     */
    private final AtomicInteger mCountdownGen = new AtomicInteger();
    
    RmdDao mRmdDao;

    @Bean
    WAlarmUtility mAlarmUtility;
    
    @Override
    protected void onResume () {
        super.onResume ();
        // Logs a screen-visit action each time the activity comes to the foreground, not just on
        // first creation.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10081", "1000", 88));
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_tip_record_blood_sugar);
        mRmdDao = mApplication.getDaoSession().getRmdDao();
    }

    @AfterViews
    public void afterViews () {

        initActionBar ();
        mActionBar.setNavTitle ("健康闹钟");

        // All four switches get their listeners after their values are restored, so loading saved
        // values does not write them back, restart the countdown or open and close reminders.
        mBloodSugarSwitch.setChecked(CommonUtility.SharedPreferencesUtility.getBoolean(activity, "MONITOR_PLAN", false));
        mDrugTipSwitch.setChecked(CommonUtility.SharedPreferencesUtility.getBoolean(activity, "DRUG_TIP", true));
        mSportTipSwitch.setChecked(CommonUtility.SharedPreferencesUtility.getBoolean(activity, "SPORT_TIP", false));
        
        // The switch is set from what setTip2RecordBloodSugarAlarm returns, not from the stored
        // SHARE_PREF_WAITING_2_TIP flag.
        isWaiting2Tip = mAlarmUtility.setTip2RecordBloodSugarAlarm();
        mTwoHoursAfterSwitch.setChecked(isWaiting2Tip);  //先设置值
        mTwoHoursAfterSwitch.setOnCheckedChangeListener(new MySwitchButtonCheckedChangeListener());  //后设置监听器
        
        mBloodSugarSwitch.setOnCheckedChangeListener(new MySwitchButtonCheckedChangeListener());
        mDrugTipSwitch.setOnCheckedChangeListener(new MySwitchButtonCheckedChangeListener());
        mSportTipSwitch.setOnCheckedChangeListener(new MySwitchButtonCheckedChangeListener());
        
        if (isWaiting2Tip) {
            // The stored value is an absolute time, so the time left is that minus now. For
            // example, a trigger saved 7,200,000 ms after the switch was turned on, read 30
            // minutes later, leaves 5,400,000 ms and the countdown resumes at 01:30:00. A zero
            // value or a time already past starts no countdown.
            long triggerTime = CommonUtility.SharedPreferencesUtility.getLong(activity, "SHARE_PREF_WAITING_2_TIP_TRIGGER_TIME", 0L);
            if (triggerTime > 0) {
                long left2TipTime = triggerTime - System.currentTimeMillis();
                if (left2TipTime > 0) countdown(left2TipTime);
            }
        }
        mApplication.putFilterKey(this, R.id.mBloodSugarTipLayout);
        mApplication.putFilterKey(this, R.id.mDrugTipLayout);
        mApplication.putFilterKey(this, R.id.mSportTipLayout);
        
    }
    
    /** 打开测血糖提醒 */
    public void openBloodSugarTip() {
        
        try {
            // Selects this user's blood-type reminders that have non-empty content and a Deleted
            // value other than "0", then marks each as alerting ("1") and writes them back in one
            // transaction. Any exception is printed and swallowed, so the caller's saved
            // preference stays as toggled.
            List<Rmd> rmds = mRmdDao.queryBuilder()
                    .where(RmdDao.Properties.Type.eq(RecordType.BLOOD.intVal()), RmdDao.Properties.UserId.eq(mPatientId), RmdDao.Properties.Content.isNotNull(), RmdDao.Properties.Content.notEq(""), RmdDao.Properties.Deleted.notEq("0"))
                    .list();
            for (Rmd rmd : rmds) {
                rmd.setAlertStatus("1");
            }
            mRmdDao.updateInTx(rmds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 关闭测血糖提醒 */
    public void closeBloodSugarTip() {
        
        try {
            // Same selection as openBloodSugarTip, but sets each alert status to "0".
            List<Rmd> rmds = mRmdDao.queryBuilder()
                    .where(RmdDao.Properties.Type.eq(RecordType.BLOOD.intVal()), RmdDao.Properties.UserId.eq(mPatientId), RmdDao.Properties.Content.isNotNull(), RmdDao.Properties.Content.notEq(""), RmdDao.Properties.Deleted.notEq("0"))
                    .list();
            for (Rmd rmd : rmds) {
                rmd.setAlertStatus("0");
            }
            mRmdDao.updateInTx(rmds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 关闭用药提醒 */
    public void closeAllDrugTip() {
        
        try {
            // Covers both drug and insulin reminder types in one query, matching the single drug
            // switch.
            List<Rmd> rmds = mRmdDao.queryBuilder()
                    .where(RmdDao.Properties.Type.in(RecordType.DRUG.intVal(), RecordType.INSULIN.intVal()), RmdDao.Properties.UserId.eq(mPatientId), RmdDao.Properties.Content.isNotNull(), RmdDao.Properties.Content.notEq(""), RmdDao.Properties.Deleted.notEq("0"))
                    .list();
            for (Rmd rmd : rmds) {
                rmd.setAlertStatus("0");
            }
            mRmdDao.updateInTx(rmds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 关闭运动提醒 */
    public void closeAllSportTip() {
        
        try {
            // Only exercise-type reminders are matched, and their alert status is set to "0".
            List<Rmd> rmds = mRmdDao.queryBuilder()
                    .where(RmdDao.Properties.Type.eq(RecordType.EXERCISE.intVal()), RmdDao.Properties.UserId.eq(mPatientId), RmdDao.Properties.Content.isNotNull(), RmdDao.Properties.Content.notEq(""), RmdDao.Properties.Deleted.notEq("0"))
                    .list();
            for (Rmd rmd : rmds) {
                rmd.setAlertStatus("0");
            }
            mRmdDao.updateInTx(rmds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Click
    public void mBloodSugarTipLayout() {
        // Logged-out users are sent to login and no action is reported. Otherwise a monitor plan
        // id of 0 sends the user to pick a system plan, and any other id opens their own plan.
        if (!mUserUtility.isLogin()) {          //未登录
            IntentUtility.go2Login(activity, true);
        } else {
            if (mPatient.getMonitorPlanId() == 0) {
                SystemMonitorPlanListActivity_.intent(activity).mPatient(mPatient).start();
            } else {
                MyMonitoringPlanActivity_.intent(activity).mPatient(mPatient).start();
            }
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10081", "1002", 208));
        }
    }
    
    @Click
    public void mDrugTipLayout() {
        if (!mUserUtility.isLogin()) {          //未登录
            IntentUtility.go2Login(activity, true);
        } else {
            // A null or empty list of drug and insulin reminders sends the user to create a drug
            // plan first. Otherwise the existing reminders are listed.
            List<Rmd> rmds = mAlarmUtility.getRmdByType(RecordType.DRUG.intVal(), RecordType.INSULIN.intVal());
            if (rmds == null || rmds.isEmpty()) {
                EditDrugPlanActivity_.intent(activity).start();
            } else {
                DrugRemindActivity_.intent(activity).start();
            }
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10081", "1002", 379));
        }
    }

    @Click
    public void mSportTipLayout() {
        if (!mUserUtility.isLogin()) {          //未登录
            IntentUtility.go2Login(activity, true);
        } else {
            // With no exercise reminders the user is sent to choose a sport plan with type 0.
            // Otherwise the existing sport reminders are shown.
            List<Rmd> rmds = mAlarmUtility.getRmdByType(RecordType.EXERCISE.intVal());
            if (rmds == null || rmds.size() <= 0) {
                ChooseSportPlanActivity_.intent(activity).mType(0).start();
            } else {
                SportRemindActivity_.intent(activity).start();
            }
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10081", "1002", 380));
        }
    }
     
    /**
     * Every switch shares one listener, which branches on the view id. Event handlers below that
     * call setChecked after the listener is attached go through this same path as a tap.
     */
    class MySwitchButtonCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.mTwoHoursAfterSwitch) {
                PDApplication.mReport.saveOnClick(activity, new ActionInfo("10081", "1001", 376));
                isWaiting2Tip = isChecked;
                if (isChecked) {
                    // 2 × 1000 × 60 × 60 = 7,200,000 ms, i.e. two hours. isWaiting2Tip must be
                    // true before countdown runs, because the background loop checks it before its
                    // first tick.
                    long leftTime = 2 * 1000 * 60 * 60;
                    isWaiting2Tip = true;
                    mTipCountDownView.setIsRun(true);
                    countdown (leftTime);

                    CommonUtility.SharedPreferencesUtility.put(activity, "SHARE_PREF_WAITING_2_TIP", isWaiting2Tip);
                    // Saving now + 7,200,000 lets afterViews work out the time left when the
                    // screen is reopened.
                    CommonUtility.SharedPreferencesUtility.put(activity, "SHARE_PREF_WAITING_2_TIP_TRIGGER_TIME", System.currentTimeMillis() + leftTime);

                    mAlarmUtility.setTip2RecordBloodSugarAlarm();

                } else {
                    // isWaiting2Tip was already set false above, which ends any running loop. The
                    // stored trigger time is zeroed so a reopened screen starts no countdown, and
                    // the text goes back to the grey idle 02:00:00.
                    CommonUtility.SharedPreferencesUtility.put(activity, "SHARE_PREF_WAITING_2_TIP", isWaiting2Tip);
                    CommonUtility.SharedPreferencesUtility.put(activity, "SHARE_PREF_WAITING_2_TIP_TRIGGER_TIME", 0L);
                    mAlarmUtility.cancelTip2RecordBloodSugarAlarm();
                    mTipCountDownView.setIsRun(false);
                    mTextTime.setText("02:00:00");
                    mTextTime.setTextColor(getResources().getColor(R.color.c_999999));
                }
            } else if (buttonView.getId() == R.id.mBloodSugarSwitch) {
                // The blood-sugar switch both opens and closes reminder rows, while the drug and
                // sport switches only close rows when turned off. Turning those back on leaves the
                // rows as they are and only saves the preference and resets the plan.
                CommonUtility.SharedPreferencesUtility.put(activity, "MONITOR_PLAN", isChecked);
                if (isChecked) {
                    openBloodSugarTip();
                } else {
                    closeBloodSugarTip();
                }
                mAlarmUtility.resetBloodSugarPlanNewThread();
                PDApplication.mReport.saveOnClick(activity, new ActionInfo("10081", "1002", 376, "测血糖"));
            } else if (buttonView.getId() == R.id.mDrugTipSwitch) {
                CommonUtility.SharedPreferencesUtility.put(activity, "DRUG_TIP", isChecked);
                if (!isChecked) {
                    closeAllDrugTip();
                }
                mAlarmUtility.resetDrugPlanNewThread();
                PDApplication.mReport.saveOnClick(activity, new ActionInfo("10081", "1002", 376, "用药"));
            } else if (buttonView.getId() == R.id.mSportTipSwitch) {
                CommonUtility.SharedPreferencesUtility.put(activity, "SPORT_TIP", isChecked);
                if (!isChecked) {
                    closeAllSportTip();
                }
                mAlarmUtility.resetSportPlanNewThread();
                PDApplication.mReport.saveOnClick(activity, new ActionInfo("10081", "1002", 376, "运动"));
            }

        }
    };
    
    @Background
    void countdown (long countTime) {
        // Each tick shows the current value, subtracts 1000 and sleeps a second. For example,
        // 5,400,000 ms gives 5,400 ticks. An interrupt is printed and the loop carries on.
        final int gen = mCountdownGen.incrementAndGet();
        while (countTime > 0 && isWaiting2Tip && gen == mCountdownGen.get()) {
            CommonUtility.DebugLog.e("9527", "countTime = " + countTime);
            flushLeftTime(countTime);
            countTime -= 1000;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void onDestroy () {
        super.onDestroy ();
        // Only the on-screen loop stops here. The saved trigger time and the alarm are left in
        // place, so reopening the screen resumes the countdown.
        isWaiting2Tip = false;
    }
    
    @UiThread
    void flushLeftTime (long ms) {
        // For example, 5,400,000 ms gives day 0, hour 5,400,000 / 3,600,000 = 1, minute (5,400,000
        // − 3,600,000) / 60,000 = 30, second 0, shown as "01:30:00". Days are split off but never
        // displayed.
        if (ms > 1000) {
            mTipCountDownView.setIsRun(true);
            mTipCountDownView.setRemainingTime(ms);
            
            int ss = 1000;
            int mi = ss * 60;
            int hh = mi * 60;
            int dd = hh * 24;

            long day = ms / dd;
            long hour = (ms - day * dd) / hh;
            long minute = (ms - day * dd - hour * hh) / mi;
            long second = (ms - day * dd - hour * hh - minute * mi) / ss;

            String strHour = hour < 10 ? "0" + hour : "" + hour;
            String strMinute = minute < 10 ? "0" + minute : "" + minute;
            String strSecond = second < 10 ? "0" + second : "" + second;
            mTextTime.setText(CommonUtility.formatString(strHour,":", strMinute,":", strSecond));
            mTextTime.setTextColor(getResources().getColor(R.color.c_333333));
        } else {
            // Reached on the last tick, when 1000 ms or less is left, so the display returns to
            // the grey idle "02:00:00" as the countdown ends.
            mTextTime.setText("02:00:00");
            mTextTime.setTextColor(getResources().getColor(R.color.c_999999));
        }
    }
    
    @Override
    public void onClick (View v) {
        // The back button reports the action and hides the keyboard. It then opens the main page
        // only when isBackHome is set, and always finishes this screen.
        if (v.getId() == R.id.ll_nav_left) {
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10081", "1001", 363));
            CommonUtility.UIUtility.hideKeyboard(activity);
            if (isBackHome) {
                mApplication.forwardMainPage(activity);
            }
            finish();
        }
    }

    public void onEventMainThread (EventTypeRemind event) {
        // Only reminders whose alert status is on change anything here, and they can only turn a
        // switch on. The type is held as a string and parsed, so exercise maps to the sport switch
        // and drug or insulin to the drug switch.
        Rmd rmd = event.getRmd();
        if(rmd == null) return;
        if(rmd.isAlertStatus()==false) return;
        int type = Integer.parseInt(rmd.getType());
        if(type == RecordType.EXERCISE.intVal()) {
            if(mSportTipSwitch!=null) {
                mSportTipSwitch.setChecked(true);
            }
        }else if(type == RecordType.DRUG.intVal() || type == RecordType.INSULIN.intVal()) {
            if(mDrugTipSwitch!=null) {
                mDrugTipSwitch.setChecked(true);
            }
        }
    }
    
    /**监测计划修改,广播回来的事件*/
    public void onEventMainThread(EventTypeMonitorPlan event) {
        // Sets the switch for the record type named in the event to the matching flag. Any change
        // runs the listener, which saves the preference and resets that plan.
        if(event.recordType == RecordType.BLOOD) {
            mBloodSugarSwitch.setChecked(event.BloodSugar);
        }else if(event.recordType == RecordType.DRUG) {
            mDrugTipSwitch.setChecked(event.Drug);
        }else if(event.recordType == RecordType.EXERCISE) {
            mSportTipSwitch.setChecked(event.Sport);
        }
    }
    
}
