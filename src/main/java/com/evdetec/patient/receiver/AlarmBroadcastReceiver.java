/*
 * Handles three alarm broadcasts, each in its own @ReceiverAction method. The generated subclass
 * injects the beans and dispatches on the action, while onReceive here is empty. The drug alarm
 * posts a reminder that opens the drug-use record screen and then sets the drug alarm again. The
 * sport tip posts at most one step reminder per day, which opens the sport screen. The upload
 * action sends yesterday's step data, runs a sync when rows were uploaded, resets today's step
 * counters and sets the drug alarm again. The drug and step handlers report through the shared
 * mActionInfo field, overwriting its param1 each time.
 */
package com.evdetec.patient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.constant.WConstants;
import com.evdetec.patient.event.EventTypeUpdateDate;
import com.alnedex.py.pedometer.service.StepService;
import com.evdetec.patient.record.drug.record.activity.RcdDrugUseActivity_;
import com.evdetec.patient.record.sport.activity.SportMainActivity_;
import com.evdetec.patient.sync.service.SyncService;
import com.evdetec.patient.utility.WAlarmUtility;
import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.NotificationManagementUtility;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.PedometerDao;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

@EReceiver
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @App
    WApplication mApplication;

    /**
     * A single report record with code 44, shared by the drug and step handlers. Each handler sets
     * param1 just before saving it.
     */
    ActionInfo    mActionInfo = new ActionInfo(44);
    @Bean
    WAlarmUtility mAlarmUtility;
    @Bean
    NotificationManagementUtility mNotificationManagementUtility;
    @Bean
    public UserUtility            mUserUtility;
    @Bean
    public NetManager             mNetManager;
    @Bean
    public SyncService            mSyncService;

    /**
     * Preference key that holds the time, in milliseconds, when the step reminder was last shown.
     */
    private final String JIBUQI_TIP_IDENTITY = "JIBUQI_TIP_IDENTITY";

    @Override
    public void onReceive(final Context context, final Intent intent) {

    }

    @ReceiverAction(actions = "com.evdetec.patient.action.drug.use.alarm")
    void onReceiveDrugUseAlarm(Context context, Intent intent) {
        mActionInfo.param1 = "drug_remind";
        WApplication.mReport.saveOnClick(context, mActionInfo);
        // The incoming intent is retargeted to RcdDrugUseActivity_ and then handed to the
        // notification utility, so it keeps the drug extra it arrived with.
        intent.setClass(context, RcdDrugUseActivity_.class);
        Drug drug = (Drug) intent.getSerializableExtra("mCurrentChooseDrug");
        StringBuilder builder = new StringBuilder("微糖提醒您：到用药时间了");
        // The drug name is added in parentheses only when the extra is present. Without it, the
        // message is just the base reminder.
        if (!CommonUtility.Utility.isNull(drug)) {
            builder.append("(").append(drug.getName()).append(")");
        }

        // A number from getRandomNum is passed as the notification id.
        mNotificationManagementUtility.showNotificationWithForward(intent, builder.toString(), CommonUtility.Utility.getRandomNum());
        // The drug-use alarm is cancelled and then set again, the same pair that the upload
        // handler runs.
        mAlarmUtility.cancelDrugUseAlarm();
        mAlarmUtility.setDrugUseAlarm();
    }

    @ReceiverAction(actions = "com.evdetec.patient.action.sport.tip")
    void onReceiveSportTip(Context context, Intent intent) {

        //获取过滤选项，是否提示。
        Boolean jiBuQiPref = CommonUtility.SharedPreferencesUtility.getBoolean(context, "PREFKEY_JIBUQI", true);
        // The preference defaults to true, so reminders are on unless this preference has been
        // stored as false.
        if(jiBuQiPref) {
            //通过比对日期，判断当天计步器活动的提醒是不是没有进行。
            long   tipDate     = CommonUtility.SharedPreferencesUtility.getLong(context, JIBUQI_TIP_IDENTITY, 0L);
            // If the stored reminder time falls on today, the handler returns without reporting or
            // notifying. This keeps it to one reminder per day.
            if(CommonUtility.CalendarUtility.isToday(tipDate)) return;
            mActionInfo.param1 = "step_remind";
            WApplication.mReport.saveOnClick(context, mActionInfo);
            StringBuilder builder = new StringBuilder();
            int steps = CommonUtility.SharedPreferencesUtility.getInt(context, WConstants.getTodayPrefPedometerStepKey(), 0);
            // At 7000 steps or more, a congratulation is shown. For example, 8200 steps gives a
            // message with 8200 and a percentage from getRandom between 50 and 99.
            if (steps >= 7000) {
                builder.append("您今天已经走了").append(steps).append("步，恭喜完成目标，超越").append(getRandom()).append("的糖友");
            } else {
                // Joda's getDayOfWeek returns 1 to 7, and the seven cases cover each of those
                // values, so the default branch never runs.
                int day = new DateTime().getDayOfWeek();
                switch (day) {
                    case DateTimeConstants.MONDAY:
                        //周一
                        builder.append("小帮今天已经走了10000步了，指标杠杠的！");
                        break;
                    case DateTimeConstants.TUESDAY:
                        //周二
                        builder.append("今天已经有小伙伴走了10001步了哦，要不来挑战下？");
                        break;
                    case DateTimeConstants.WEDNESDAY:
                        //周三
                        builder.append("今天指标不太好，小帮打算出走走，约嘛");
                        break;
                    case DateTimeConstants.THURSDAY:
                        //周四
                        builder.append("工作忙碌，可是健康也很重要，出去走走效果更好。");
                        break;
                    case DateTimeConstants.FRIDAY:
                        //周五
                        builder.append("哇哦，今天是不是还在偷懒呀，一起来运动吧");
                        break;
                    case DateTimeConstants.SATURDAY:
                        //周六
                        builder.append("要战胜昨天的自己哦，赶紧动起来~");
                        break;
                    case DateTimeConstants.SUNDAY:
                        //周日
                        builder.append("慵懒的周末下午不如出去逛一圈，说不定发现一些新事物。");
                        break;
                    default:
                        break;
                }
                // This local ActionInfo with code 4 hides the field, so the field's param1 keeps
                // "step_remind". Its own param1 shows whether the day's step count is exactly
                // zero.
                ActionInfo mActionInfo = new ActionInfo(4);
                if (steps == 0) {
                    mActionInfo.param1 = "pedometer0";
                } else {
                    mActionInfo.param1 = "pedometer";
                }
                WApplication.mReport.saveOnClick(context, mActionInfo);
            }
            // The intent is retargeted so that the notification opens the sport screen.
            intent.setClass(context, SportMainActivity_.class);
            mNotificationManagementUtility.showNotificationWithForward(intent, builder.toString(), CommonUtility.Utility.getRandomNum());
            // 记录本次提醒时间，当天不再重复提醒
            CommonUtility.SharedPreferencesUtility.put(context, JIBUQI_TIP_IDENTITY, System.currentTimeMillis());
        }
    }

    @ReceiverAction(actions = "com.evdetec.patient.action.sport.upload.data")
    void onReceiveSportUploadData(Context ctx, Intent intent) {
        EventBus.getDefault().post(new EventTypeUpdateDate());
        PedometerDao mPedometerDao = mApplication.getDaoSession().getPedometerDao();
        //上传昨天的计步数据
        long         uploadTime            = new DateTime().minusDays(1).withTime(0, 0, 0, 0).getMillis();
        // uploadTime is midnight at the start of the previous day, whatever hour this runs. A
        // returned count above zero means rows were uploaded, which triggers a sync.
        long         uploadsPediometerSize = WConstants.uploadPedometer(ctx, uploadTime, mApplication.getDaoSession().getRcdDao());
        if (uploadsPediometerSize > 0) {
            mSyncService.sync();
        }
        // The reset starts only after the upload. It zeroes the saved current steps, clears the
        // pedometer table, resets the static counter in StepService, stores 0 under today's key
        // and clears both milestone flags. Only then does it post the score event.
        mPedometerDao.saveCurrentSteps(0);
        mPedometerDao.deleteAll();
        StepService.mSteps = 0;
        CommonUtility.SharedPreferencesUtility.put(ctx, WConstants.getTodayPrefPedometerStepKey(), StepService.mSteps);
        CommonUtility.SharedPreferencesUtility.put(ctx, "PEDOMETER_10k", false);
        CommonUtility.SharedPreferencesUtility.put(ctx, "PEDOMETER_5k", false);
        EventBus.getDefault().post(new EventTypeUpdateScore());

        mAlarmUtility.cancelDrugUseAlarm();
        mAlarmUtility.setDrugUseAlarm();
    }

    /**
     * Returns a value from 50 to 99 inclusive, because nextInt(50) yields 0 to 49.
     */
    int getRandom() {
        return 50 + new Random().nextInt(50);
    }
}
