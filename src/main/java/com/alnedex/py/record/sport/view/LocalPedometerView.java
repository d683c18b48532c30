/*
 * Shows the pedometer: step count, an arc gauge scaled to 7000 steps, calories, walking time,
 * distance and a pause button. afterViews starts StepService for today and restores the paused
 * look from shared preferences. Counts arrive through onStepChange or onResumeDoUpdate and go to
 * updateData, which refreshes every figure and passes the walking-time text to the
 * LocalPedometerCallBack. Pause is kept both in isPause and as the presence of the
 * pedometer_pauseCount preference, and each toggle updates both before StepService is started
 * again.
 */
package com.alnedex.py.record.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.pedometer.service.StepService;
import com.alnedex.py.pedometer.service.StepService_;
import com.alnedex.py.record.sport.Inter.ChangeViewListener;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class LocalPedometerView extends LinearLayout implements StepService.StepChangeInterface, View.OnClickListener {
    private final static double KA = 80;       // 经验系数 每KA步燃烧一大卡

    public boolean isPause = false;                    //记录暂停状态
    private Context mContext;
    @ViewById
    TextView mTvDistance, mTvCalorie, mTvFastWalk, mTextStep, mBtnPause;
    @ViewById
    CircleBar mCircleBarPedometer;
    @ViewById
    View mEffectBtnToMi;
    PYApplication mApplication;
    ChangeViewListener mChangeListener;

    LocalPedometerCallBack mLocalPedometerCallBack;

    /**
     * Last count shown; calories, time and distance are all computed from it.
     */
    int mSteps;

    private boolean mIsToday;

    public void setLocalPedometerCallBack(LocalPedometerCallBack callBack) {
        mLocalPedometerCallBack = callBack;
    }

    public LocalPedometerView(Context context) {
        super(context);
        mContext = context;
    }

    public LocalPedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.view_local_pedometer, this);
    }

    @AfterViews
    public void afterViews() {
        mApplication = (PYApplication) getContext().getApplicationContext();
        mCircleBarPedometer.setMaxstepnumber(7000);
        mCircleBarPedometer.setColor(getResources().getColor(R.color.normal_green));

        // Checked once here; onResumeDoUpdate checks the date again itself. On any other day the
        // view only displays: no service start and no pause button.
        mIsToday = CommonUtility.CalendarUtility.isToday(mApplication.getCurrentDateTime());
        if (mIsToday) {
            StepService_.intent(mContext).start();
            // Only the presence of the key means paused; its stored value is not read here.
            if (CommonUtility.SharedPreferencesUtility.contains(mContext, "pedometer_pauseCount")) {
                mBtnPause.setText("开始");
                isPause = true;
                mTextStep.setTextColor(0xffaaaaaa);
            } else {
                mBtnPause.setText("暂停");
                isPause = false;
            }
        } else {
            mBtnPause.setVisibility(View.GONE);
            mTextStep.setTextColor(0xffaaaaaa);
        }

        mBtnPause.setOnClickListener(this);
        mEffectBtnToMi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnPause:
                // Resuming reports action 303 and pausing reports 304.
                if (isPause) {
                    PYApplication.mReport.saveOnClick(mContext, new ActionInfo("10112", "1001", 303));
                    isPause = false;
                    mBtnPause.setText("暂停");
                    CommonUtility.SharedPreferencesUtility.remove(mContext, "pedometer_pauseCount");
                    mTextStep.setTextColor(getResources().getColor(R.color.normal_green));
                } else {
                    PYApplication.mReport.saveOnClick(mContext, new ActionInfo("10112", "1001", 304));
                    isPause = true;
                    mBtnPause.setText("开始");
                    CommonUtility.SharedPreferencesUtility.put(mContext, "pedometer_pauseCount", Integer.valueOf(0));
                    mTextStep.setTextColor(0xffaaaaaa);
                }
                // Runs in both branches, after the preference has been changed.
                StepService_.intent(mContext).start();
                break;
            case R.id.mEffectBtnToMi:
                if (mChangeListener != null) {
                    // Passes 1 to the listener; nothing happens if none is set.
                    mChangeListener.onChangeListener(1);
                }
                break;
        }
    }

    public void onResumeDoUpdate() {
        if (CommonUtility.CalendarUtility.isToday(mApplication.getCurrentDateTime())) {
            // Reads today's stored count, or 0 if there is none; on another day the previous
            // mSteps is shown again.
            mSteps = CommonUtility.SharedPreferencesUtility.getInt(mContext, PYConstants.getTodayPrefPedometerStepKey(), 0);
        }
        updateData(mSteps);
    }

    public void updateData(int steps) {
        mSteps = steps;
        mTextStep.setText(steps + "");
        // Duration 0 makes the gauge jump straight to the new count.
        mCircleBarPedometer.update(steps, 0);
        // At KA = 80, 4000 steps give 50.0大卡.
        double calories = steps / KA;
        mTvCalorie.setText(CommonUtility.Utility.formatDouble(calories, 1) + "大卡");
        mTvFastWalk.setText(showDuration());
        mTvDistance.setText(showDistance());

        if (mLocalPedometerCallBack != null) {
            mLocalPedometerCallBack.callback(CommonUtility.UIUtility.getText(mTvFastWalk));
        }
    }

    private String showDuration() {
        // Counts two steps per second: 100 steps show 50秒, 150 steps give 75 s and show 1分钟, and
        // 180 give 90 s, which %.0f rounds up to 2分钟.
        int sec = mSteps / 2;
        return sec >= 60 ? String.format("%.0f分钟", sec * 1.0f / 60) : sec + "秒";
    }

    private String showDistance() {
        // Counts 0.6 m per step: 5000 steps show 3.0公里.
        double distance = mSteps * 0.6 / 1000;
        return String.format("%.1f公里", distance);
    }

    public void setOnChangeListener(ChangeViewListener listener) {
        mChangeListener = listener;
    }

    @Override
    public void onStepChange(int i) {
        // The step callback refreshes the display in the same way as onResumeDoUpdate.
        updateData(i);
    }

    public void operatorTo(int visibility) {
        // The null check handles calls that come before the views are bound.
        if (mEffectBtnToMi != null) {
            mEffectBtnToMi.setVisibility(visibility);
        }
    }

    public static interface LocalPedometerCallBack {
        public void callback(String text);
    }
}
