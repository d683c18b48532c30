/*
 * Shows one day's walking and exercise record: a step count on a ring, calories, walking time and
 * distance derived from it, and a list of other exercise entries. initData uses the application's
 * current date to decide whether the screen is live. For today it registers itself as the
 * StepService step callback, starts the service if it is not running, and restores the pause state
 * from SharedPreferences. For any other day it detaches the callback and hides the pause button.
 * Step counts arrive through onResume, pedometer records in getSportRcdData and onStepChange, and
 * each path stores into mSteps and calls updateData to redraw.
 */
package com.evdetec.patient.record.sport.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.constant.WConstants;
import com.alnedex.py.pedometer.service.StepService;
import com.alnedex.py.pedometer.service.StepService_;
import com.evdetec.patient.record.AllRecordActivity_;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.record.sport.view.CircleBar;
import com.evdetec.patient.record.sport.view.ItemNewSport;
import com.evdetec.patient.record.sport.view.ItemNewSport_;
import com.evdetec.patient.record.utility.RecordUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 运动记录，带计步功能
 */
@EActivity(R.layout.activity_sport_main)
public class SportMainActivity extends WBaseActivity implements
        StepService.StepChangeInterface {

    /**
     * Steps per kilocalorie in updateData: 4000 steps / 80 shows 50.0大卡.
     */
    private static final double KA = 80;
    /**
     * Upper bound given to the ring in initData, so 3500 steps fills it halfway.
     */
    public static final int MAX_STEP = 7000;
    public static final int PEDOMETER_5K = 5000;
    public static final int PEDOMETER_10K = 10000;

    @ViewById(R.id.text_sport_hint)
    TextView mHint;
    @ViewById(R.id.text_step)
    TextView mTextStep;
    @ViewById(R.id.circleBar_pedometer)
    CircleBar mCircleBarPedometer;
    @ViewById(R.id.btn_sport_pause)
    TextView mBtnPause;
    @ViewById(R.id.btn_add_new_sport)
    EffectColorButton mBtnAddNewSport;
    @ViewById(R.id.tv_sport_calorie)
    TextView mTvCalorie;
    @ViewById(R.id.tv_sport_fast_walk)
    TextView mTvFastWalk;
    @ViewById(R.id.tv_sport_distance)
    TextView mTvDistance;
    @ViewById(R.id.ll_new_sport)
    LinearLayout mLayoutNewSport;

    @Bean
    RecordUtility mRecordUtility;


    private int mSinceBoot;
    public boolean isPause = false;
    int mSteps;
    /**
     * Static, so every instance shares it and other classes can read it; initData sets it true
     * only when the shown date is today.
     */
    public static boolean isEnable = true;
    private int mTodayOffset;

    boolean isStepSensorSupported;
    /**
     * Set in initData and read by onResume to decide whether to load today's steps from
     * preferences.
     */
    private boolean mIsToday;

    @SuppressWarnings("static-access")
    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle("运动");
        initData();
    }


    private void initData() {

        mIsToday = CommonUtility.CalendarUtility.isToday(mApplication.getCurrentDateTime());
        mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
        mActionBar.setTextNavRight("所有记录");
        mCircleBarPedometer.setMaxstepnumber(MAX_STEP);
        mCircleBarPedometer.setColor(getResources().getColor(R.color.normal_green));

        isStepSensorSupported = CommonUtility.DeviceInfoUtility.isCanUseStepSensor(activity);
        CommonUtility.DebugLog.e("mark", "isStepSensorSupported:" + isStepSensorSupported);

        // 如果是当前日期，则从Service拿数据
        if (mIsToday) {
            isEnable = true;
            mBtnPause.setVisibility(View.VISIBLE);
            // The service reports steps through this static callback; it is cleared for another
            // day and in onDestroy.
            StepService.setStepChangeInterface(this);
            if (!CommonUtility.UIUtility.serviceIsRunning(this, StepService_.class)) {
                StepService_.intent(this).start();
            }

            // Only the presence of the pedometer_pauseCount key marks the paused state, and its
            // value is not read. A paused state shows the start label and grey step text.
            if (CommonUtility.SharedPreferencesUtility.contains(activity, "pedometer_pauseCount")) {
                mBtnPause.setText("开始");
                isPause = true;
                mTextStep.setTextColor(0xffaaaaaa);
            } else {
                mBtnPause.setText("暂停");
                isPause = false;
                mTextStep.setTextColor(getResources().getColor(R.color.normal_green));
            }


        } else {
            isEnable = false;
            // Zeroed here so a past day with no stored pedometer record shows 0; getSportRcdData
            // below overwrites it from such a record if one exists.
            mSteps = 0;
            StepService.setStepChangeInterface(null);
            mBtnPause.setVisibility(View.GONE);
            mTextStep.setTextColor(0xffaaaaaa);
        }

        getSportRcdData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reruns the date check, pause state and record list for the application's current date
        // when the activity receives a new intent.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 从SharedPreferences读取今日步数
        if (mIsToday) {
            // Read with a per-day key from WConstants, giving 0 when nothing is stored; on today's
            // screen this overwrites any value getSportRcdData took from a pedometer record.
            mSteps = CommonUtility.SharedPreferencesUtility.getInt(activity, WConstants.getTodayPrefPedometerStepKey(), 0);
        }


        updateData();
    }

    private void updateData() {
        mTextStep.setText("" + mSteps);
        mCircleBarPedometer.update(mSteps, 0);
        double calorie = (double) mSteps / KA;
        mTvCalorie.setText(CommonUtility.Utility.formatDouble(calorie, 1) + "大卡");
        mTvFastWalk.setText(showDuration());
        mTvDistance.setText(showDistance());
        try {
            // The hint is chosen by parsing the text just shown, not mSteps: "30分钟" parses back to
            // 30. About 3570 steps is enough, since 1785 seconds rounds to 30 minutes. Below 120
            // steps the text ends in 秒 and the hint is left unchanged.
            String s = CommonUtility.UIUtility.getText(mTvFastWalk);
            if (s.contains("分钟")) {
                int time = Integer.parseInt(s.replace("分钟", ""));
                if (time >= 30) {
                    mHint.setText("今天表现太棒了！贵在坚持  >");
                } else {
                    mHint.setText("加油！日行万步，有利身心  >");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private String showDuration() {
        // Assumes two steps per second: 7000 steps gives 3500 seconds, shown as 58分钟 after 58.3 is
        // rounded; below 60 seconds the raw seconds are shown.
        int duration = mSteps / 2;
        String s = "";
        if (duration >= 60) {
            s = String.format("%.0f分钟", duration * 1.0f / 60.0f);//%.0f中的0代表小数点后几位
        } else {
            s = duration + "秒";
        }
        return s;
    }

    private String showDistance() {
        // Uses 0.6 m per step: 5000 steps gives 3.0公里.
        return String.format("%.1f公里", ((double) mSteps) * 0.6d / 1000d);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the callback registered in initData before the activity goes away.
        StepService.setStepChangeInterface(null);
        super.onDestroy();
        Log.e("mark", "SportMainActivity onDestory....");
    }

    @Override
    @Click({R.id.btn_sport_pause, R.id.text_sport_hint, R.id.btn_add_new_sport})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_sport_pause:
                // Toggles pause by adding or removing the pedometer_pauseCount key, which initData
                // reads on the next load; in both directions the service is then started with the
                // pause action.
                if (isPause) {
                    isPause = false;
                    mBtnPause.setText("暂停");
                    CommonUtility.SharedPreferencesUtility.remove(activity, "pedometer_pauseCount");
                    mTextStep.setTextColor(getResources().getColor(R.color.normal_green));
                } else {
                    isPause = true;
                    mBtnPause.setText("开始");
                    CommonUtility.SharedPreferencesUtility.put(activity, "pedometer_pauseCount", 0);
                    mTextStep.setTextColor(0xffaaaaaa);
                }
                StepService_.intent(activity).action("pause").start();
                break;
            case R.id.text_sport_hint:
                // Tapping the hint opens a help web page.
                WebViewHelpActivity.go2Page(activity, "糖尿病患者运动分五步走", "http://www.health-tips.example/m/tips.php?id=2");
                break;
            case R.id.btn_add_new_sport:
                RcdSportActivity_.intent(activity).start();
                break;

            case R.id.ll_nav_right:
                // Opens the full record list filtered to both exercise and pedometer types.
                AllRecordActivity_.intent(activity).mRecordType(new int[]{RecordType.EXERCISE.intVal(), RecordType.PEDOMETER.intVal()}).start();
                break;
        }
    }


    private void startStepService(boolean isPause) {

        if (CommonUtility.SharedPreferencesUtility.contains(activity, "pedometer_pauseCount")) {

        }
        StepService_.intent(activity).action("pause").start();
    }

    void getSportRcdData() {
        // Cleared first so repeated calls from onNewIntent or record events do not duplicate rows.
        mLayoutNewSport.removeAllViews();
        List<Rcd> rcdSportList = mRecordUtility.getSpecialDateRecord(RecordType.EXERCISE.intVal(), RecordType.PEDOMETER.intVal());

        if (rcdSportList.size() > 0) {
            for (Rcd rcd : rcdSportList) {
                if(CommonUtility.Utility.isNull(rcd))
                    continue;
                // The type is stored as text, so it is compared with the pedometer code turned
                // into a string. A pedometer record supplies the step count instead of a row, and
                // an unparseable steps_cnt gives 0.
                if(rcd.getType().equals("" + RecordType.PEDOMETER.intVal())){
                    SportContent sportContent = CommonUtility.JSONObjectUtility.GSON.fromJson(rcd.getContent(), SportContent.class);
                    try {
                        mSteps = Integer.parseInt(sportContent.steps_cnt);
                    } catch (Exception e) {
                        mSteps = 0;
                    }
                    updateData();
                }else{
                    try {
                        // Each other record becomes an ItemNewSport row; build inflates and binds
                        // the row before setData fills it.
                        ItemNewSport mItemNewSport = ItemNewSport_.build(activity);
                        mItemNewSport.setData(rcd);
                        mLayoutNewSport.addView(mItemNewSport);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Shown whenever any record exists, even when all of them were pedometer records and
            // no row was added.
            mLayoutNewSport.setVisibility(View.VISIBLE);
        } else {
            mLayoutNewSport.setVisibility(View.GONE);
        }

    }

    public void onEventMainThread(EventTypeRecord event) {
        // Only exercise events reload the list; the query also covers pedometer records, but
        // pedometer events are ignored here.
        if (event.getTag() == RecordType.EXERCISE.intVal()) {
            getSportRcdData();
        }
    }


    @Override
    public void onStepChange(int steps) {
        // Live counts from the service replace mSteps and redraw at once.
        mSteps = steps;
        updateData();
    }
}
