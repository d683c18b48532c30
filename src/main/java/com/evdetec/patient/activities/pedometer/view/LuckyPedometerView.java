/*
 * Shows today's step count with calories, walking time, distance and a progress circle all derived
 * from it. updateData is the single place that writes these views. It is fed by onResumeDoUpdate
 * from the saved daily count, by onStepChange, and by operateData from a StepData batch. Each
 * update stores the count in mSteps and then notifies the optional listener. initConfigData loads
 * the current patient and starts the step service.
 */
package com.evdetec.patient.activities.pedometer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.StepData;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.pedometer.service.StepService_;
import com.alnedex.py.record.sport.view.AdvancedCircleBar;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * @类描述 计步器小金库
 */
@EViewGroup(R.layout.view_lucky_pedometer)
public class LuckyPedometerView extends LinearLayout {
    /**
     * Steps per kilocalorie. 8000 steps give 8000 / 80 = 100.0 大卡.
     */
    private static final double KA = 80;

    @ViewById
    TextView mTextStepNumber;

    @ViewById
    TextView mTvDistance;

    @ViewById
    TextView mTvCalorie;

    @ViewById
    TextView mTvFastWalk;

    @ViewById
    AdvancedCircleBar mAdvancedCircleBar;

    Patient mPatient;

    @Bean
    UserUtility mUserUtility;

    private int mSteps;

    private OnStepChangedListener mListener;

    public LuckyPedometerView(Context context) {
        super(context);
    }

    public LuckyPedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initConfigData() {
        mPatient = mUserUtility.getUserEntity();
        StepService_.intent(getContext()).start();
    }

    private void operateData(StepData stepData) {
        CommonUtility.DebugLog.e("mark", "小米计步器数据=====================>" + stepData.toString());
        // No items, a null first item or any exception while reading it all show 0 steps. Only the
        // first item's count is used.
        if (stepData.getItems() != null && stepData.getItems().size() > 0) {
            try {
                StepData.DataBean data = stepData.getItems().get(0);
                if (data != null) {
                    int steps = data.getSteps();
                    updateData(steps);
                } else {
                    updateData(0);
                }
            } catch (Exception e) {
                updateData(0);
                e.printStackTrace();
            }
        } else {
            updateData(0);
        }
    }

    public void onResumeDoUpdate() {
        // Resets the number immediately; the saved value then replaces it through updateData.
        mTextStepNumber.setText("0");
        mPatient = mUserUtility.getUserEntity();
        // The key is for today, with 0 as the default when nothing has been saved.
        mSteps = CommonUtility.SharedPreferencesUtility.getInt(getContext(), PYConstants.getTodayPrefPedometerStepKey(), 0);
        updateData(mSteps);
    }

    @UiThread
    public void updateData(int steps) {
        mSteps = steps;
        // A count of 0 takes the branch below, which writes fixed zero texts instead of computing
        // them.
        if (steps != 0) {
            mTextStepNumber.setText(steps + "");        //今日步数
            mAdvancedCircleBar.update(steps, 0);          //中央的进度条更新
            //卡路里、运动时长、距离
            double calorie = steps / KA;
            mTvCalorie.setText(CommonUtility.Utility.formatDouble(calorie, 1) + "大卡");
            mTvFastWalk.setText(showDuration());
            mTvDistance.setText(showDistance());
        } else {
            mTextStepNumber.setText("0");            //今日步数
            mAdvancedCircleBar.update(0, 0);          //中央的进度条更新
            mTvCalorie.setText(CommonUtility.formatString(0, "大卡"));
            mTvFastWalk.setText(CommonUtility.formatString(0, "分钟"));
            mTvDistance.setText(CommonUtility.formatString(0, "公里"));
        }

        // The listener gets the count in both branches, including 0.
        if (!CommonUtility.Utility.isNull(mListener)) {
            mListener.onStepChanged(mSteps);
        }
    }

    @UiThread
    public void showTips(String message) {
        if (!TextUtils.isEmpty(message))
            CommonUtility.UIUtility.toast(getContext(), message);
    }

    /**
     * 获取运动时长，一步按半秒计，满60秒按分钟显示
     */
    private String showDuration() {
        // Half a second per step, using integer division. 100 steps give 50, shown as "50秒". 150
        // steps give 75 seconds, which is 1.25 minutes and is rounded by %.0f to "1分钟".
        int time = mSteps / 2;
        if (time >= 60) {
            float aFloat = time * 1.0f / 60;
            return String.format("%.0f分钟", aFloat);
        }
        return time + "秒";
    }

    /**
     * 获取公里数 一步0.6米，1000米 = 1公里
     */
    private String showDistance() {
        // 0.6 metres per step. 5000 steps give 3000 metres, shown as "3.0公里".
        double v = mSteps * 0.6;
        double kilometre = v / 1000;
        return String.format("%.1f公里", kilometre);
    }

    public void onStepChange(int steps) {
        updateData(steps);
    }

    public int getSteps() {
        return mSteps;
    }

    public void setOnStepChangedListener(OnStepChangedListener listener) {
        this.mListener = listener;
    }

    public interface OnStepChangedListener {
        public void onStepChanged(int steps);

        public void xiaoMiLogin();
    }

}
