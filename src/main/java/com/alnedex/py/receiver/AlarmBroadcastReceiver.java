/*
 * Handles the app's scheduled reminder broadcasts (blood sugar, sport plan, drug use, a daily step
 * tip and a two-hour follow-up blood sugar tip), plus two pedometer broadcasts that save or upload
 * step records. The subclass's onReceive fills the @Bean fields, calls onReceive here to store the
 * context and application, and then calls the one handler whose action matches. Handlers read
 * mContext and mApplication, so they depend on that order. Reminder handlers build a notification
 * that forwards to a record screen. The blood sugar, sport plan and drug handlers then re-arm
 * their own alarm.
 */
package com.alnedex.py.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.view.View;

import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.MediaPlayerUtility;
import com.alnedex.common.utility.NotificationManagementUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.remind.content.drug.DrugUseMomentAlarmContent;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.event.EventTypeUpdateDate;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

@EReceiver
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set on every onReceive call. The blood sugar, sport plan and drug handlers use it instead of
     * their own context argument to target the intent and read the app name.
     */
    private Context mContext;
    PYApplication mApplication;
    /**
     * Shared report record reused by the drug and step tip handlers. Each one overwrites param1
     * just before saving, so the last value set stays on the object between calls.
     */
    ActionInfo     mActionInfo = new ActionInfo(44);

    /**
     * The subclass's init_ fills these before onReceive runs, so every handler can use them.
     */
    @Bean
    public    NetManager mNetManager;
    @Bean
    public    UserUtility mUserUtility;
    @Bean
    public    SyncService mSyncService;
    @Bean
    NotificationManagementUtility mNotificationManagementUtility;
    @Bean
    WAlarmUtility                 mAlarmUtility;
    @Bean
    RequestInterceptor            mRequestInterceptor;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before any handler: the subclass calls this first, and the handlers read these
        // two fields.
        this.mContext = context;
        this.mApplication = (PYApplication) context.getApplicationContext();
    }

    @ReceiverAction(actions = "com.evdetec.patient.action.RECORD_BLOOD_SUGAR_ACTION")
    void onReceiveBloodSugarAlarm(Context context, Intent intent) {
        CommonUtility.DebugLog.e("9527", "记血糖提醒，时间：" + DateTime.now().toString("HH:mm"));
        // Reuses the incoming alarm intent, now aimed at the blood sugar record screen, as the
        // notification's target, so its extras travel with it.
        intent.setClass(mContext, RcdBloodSugarActivity_.class);
        StringBuilder sBuilder = new StringBuilder(CommonUtility.UIUtility.getApplicationName(mContext)).append("亲，时间到了，去测血糖吧！");
        mNotificationManagementUtility.showNotificationWithForward(intent, sBuilder.toString(), CommonUtility.Utility.getRandomNum());

        //再次设置闹钟
        mAlarmUtility.cancelBloodSugarAlarm();
        mAlarmUtility.setBloodAlarm();
    }

    @ReceiverAction(actions = "com.evdetec.patient.action.sport.plan.alarm")
    void onReceiveSportPlanAlarm(Context context, Intent intent) {
        intent.setClass(mContext, RcdSportActivity_.class);
        StringBuilder sBuilder = new StringBuilder(CommonUtility.UIUtility.getApplicationName(mContext)).append("提醒您：到运动时间了");
        String rmdJson = intent.getStringExtra("mSerializableRmd");
        // With no reminder JSON the method returns here, before both the notification and the
        // re-arm of the sport plan alarm.
        if (TextUtils.isEmpty(rmdJson)) return;
        Rmd rmd = CommonUtility.JSONObjectUtility.GSON.fromJson(rmdJson, Rmd.class);
        SportContent sportContent = rmd.getContent(SportContent.class);
        if (null != sportContent) {
            // The exercise name is added in parentheses only when the reminder content parses as
            // SportContent; otherwise the text stays generic.
            sBuilder.append("(").append(sportContent.exercise_name).append(")");
        }
        // The parsed reminder goes under the new key mRmd, while the JSON string stays under
        // mSerializableRmd.
        intent.putExtra("mRmd",rmd);
        mNotificationManagementUtility.showNotificationWithForward(intent, sBuilder.toString(), CommonUtility.Utility.getRandomNum());

        //再次设置闹钟
        mAlarmUtility.cancelSportPlanAlarm();
        mAlarmUtility.setSportPlanAlarm();
    }

    @ReceiverAction(actions = "com.evdetec.patient.action.drug.use.alarm")
    void onReceiveDrugUseAlarm (Context context,Intent intent){
        intent.setClass(mContext,RcdDrugUseAndInsulinActivity_.class);
        StringBuilder builder = new StringBuilder(CommonUtility.UIUtility.getApplicationName(mContext)).append("提醒您：到用药时间了");

        String drugJson = intent.getStringExtra("mCurrentChooseDrug");
        Medicine mCurrentChooseDrug;
        if(!TextUtils.isEmpty(drugJson)){
            mCurrentChooseDrug = CommonUtility.JSONObjectUtility.GSON.fromJson(drugJson,Medicine.class);
            if(!CommonUtility.Utility.isNull(mCurrentChooseDrug)){
                builder.append("(").append(mCurrentChooseDrug.getName()).append(")");
                // Replaces the JSON string extra with the parsed object under the same key and
                // adds an isInsulin flag. When the JSON is empty or parses to null, the intent
                // keeps its original extras.
                intent.putExtra("mCurrentChooseDrug",mCurrentChooseDrug);
                intent.putExtra("isInsulin",mCurrentChooseDrug.isInsulinCategory(mContext));
            }
        }

        String mDrugUseMomentAlarmContentJson = intent.getStringExtra("mDrugUseMomentAlarmContent");
        DrugUseMomentAlarmContent mDrugUseMomentAlarmContent;
        if(!TextUtils.isEmpty(mDrugUseMomentAlarmContentJson)) {
            mDrugUseMomentAlarmContent = CommonUtility.JSONObjectUtility.GSON.fromJson(mDrugUseMomentAlarmContentJson,DrugUseMomentAlarmContent.class);
            if(null != mDrugUseMomentAlarmContent){
                // Same swap as the drug extra: the string under this key is replaced by the parsed
                // object only when parsing gives a non-null value.
                intent.putExtra("mDrugUseMomentAlarmContent",mDrugUseMomentAlarmContent);
            }
        }
        mNotificationManagementUtility.showNotificationWithForward(intent, builder.toString(), CommonUtility.Utility.getRandomNum());

        //再次设置闹钟
        mAlarmUtility.cancelDrugUseAlarm();
        mAlarmUtility.setDrugUseAlarm();
        // Tags the shared report record as a drug reminder before saving it.
        mActionInfo.param1 = "drug_remind";
        PYApplication.mReport.saveOnClick(context,mActionInfo);
    }

    private final String JIBUQI_TIP_IDENTITY = "JIBUQI_TIP_IDENTITY";
    @ReceiverAction(actions = "com.evdetec.patient.action.sport.tip")
    void onReceiveSportTip(Context aContext,Intent aIntent){
        // The pedometer preference counts as on when it was never set; when it is off, nothing
        // happens at all.
        if(CommonUtility.SharedPreferencesUtility.getBoolean(aContext, "PREFKEY_JIBUQI", true)) {
            long jibuqi = CommonUtility.SharedPreferencesUtility.getLong(aContext, JIBUQI_TIP_IDENTITY, 0);
            // A stored time of 0 (never shown) or any earlier day passes this check. A time from
            // today returns here, which keeps the tip to once a day.
            if (CommonUtility.CalendarUtility.isToday(jibuqi)) return;

            mActionInfo.param1 = "step_remind";
            PYApplication.mReport.saveOnClick(aContext,mActionInfo);
            StringBuilder sBuilder = new StringBuilder();
            int stepCount = CommonUtility.SharedPreferencesUtility.getInt(aContext, PYConstants.getTodayPrefPedometerStepKey(), 0);
            // At 7000 steps or more the text congratulates the user with the count and a random
            // figure from getRandom. Below that, a fixed line picked by weekday is used, and an
            // extra report records whether any steps were counted.
            if (stepCount >= 7000) {
                sBuilder.append("您今天已经走了").append(stepCount).append("步，恭喜完成目标，超越").append(getRandom()).append("的糖友");
            } else {
                DateTime dt = DateTime.now();
                int dayOfWeek = dt.getDayOfWeek();
                // Joda weekdays run from MONDAY=1 to SUNDAY=7, so every day matches a case and
                // default is never reached.
                switch (dayOfWeek) {
                    case DateTimeConstants.SUNDAY:
                        sBuilder.append("慵懒的周末下午不如出去逛一圈，说不定发现一些新事物。");
                        break;
                    case DateTimeConstants.MONDAY:
                        sBuilder.append("小帮今天已经走了10000步了，指标杠杠的！");
                        break;
                    case DateTimeConstants.TUESDAY:
                        sBuilder.append("今天已经有小伙伴走了10001步了哦，要不来挑战下？");
                        break;
                    case DateTimeConstants.WEDNESDAY:
                        sBuilder.append("今天指标不太好，小帮打算出走走，约嘛");
                        break;
                    case DateTimeConstants.THURSDAY:
                        sBuilder.append("工作忙碌，可是健康也很重要，出去走走效果更好。");
                        break;
                    case DateTimeConstants.FRIDAY:
                        sBuilder.append("哇哦，今天是不是还在偷懒呀，一起来运动吧");
                        break;
                    case DateTimeConstants.SATURDAY:
                        sBuilder.append("要战胜昨天的自己哦，赶紧动起来~");
                        break;
                    default:
                        break;
                }
                ActionInfo actionInfo = new ActionInfo("10079", "1001", 4);
                // Zero steps and a non-zero count are reported under different param1 values.
                if (stepCount == 0) {
                    actionInfo.param1 = "pedometer0";
                } else {
                    actionInfo.param1 = "pedometer";
                }
                PYApplication.mReport.saveOnClick(aContext, actionInfo);
            }
            Intent intent = new Intent("com.evdetec.patient.activities.pedometer.activity.LuckyPedometerActivity_");
            // isBackHome is true when the app is not in the foreground at the moment the tip
            // fires.
            intent.putExtra("isBackHome",!CommonUtility.UIUtility.isAppOnForeground(aContext));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mNotificationManagementUtility.showNotificationWithForward(intent, sBuilder.toString(), CommonUtility.Utility.getRandomNum());
            // Remember when the tip was handled so it is shown at most once a day
            CommonUtility.SharedPreferencesUtility.put(aContext, JIBUQI_TIP_IDENTITY, Long.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Returns 50 to 99: nextInt(50) gives 0 to 49 and 50 is added, so a draw of 23 becomes 73.
     */
    int getRandom() {
        Random random = new Random();
        return random.nextInt(50) + (50);
    }

    @ReceiverAction(actions = "com.evdetec.patient.action.sport.insert.data")
    public synchronized void onReceiverSportInsertData(Context ctx, Intent intent) {
        CommonUtility.DebugLog.e("mark", "onReceiverSportInsertData................in");
        // Date listeners are notified before the pedometer data is written; score listeners are
        // notified after it.
        EventBus.getDefault().post(new EventTypeUpdateDate());
        // Start of yesterday in the device time zone. At 14:30 today, minusDays(1) followed by
        // withTime(0,0,0,0) gives yesterday at 00:00:00.000, and that is the day passed to
        // uploadPedometer.
        long aFillPreDayDate = DateTime.now().minusDays(1).withTime(0,0,0,0).getMillis();
        PYConstants.uploadPedometer(ctx, aFillPreDayDate, mApplication.getDaoSession().getRcdDao());
        EventBus.getDefault().post(new EventTypeUpdateScore());
        mAlarmUtility.cancelDrugUseAlarm();
        mAlarmUtility.setDrugUseAlarm();
    }

    @ReceiverAction(actions = "com.evdetec.patient.action.sport.upload.data")
    void onReceiveSportUploadData(Context ctx, Intent intent) {
        CommonUtility.DebugLog.e("mark", "onReceiveSportUploadData....................in ");
        mSyncService.uploadRecord2Server();
        // Today's stored step count is set back to 0 once the upload call returns.
        CommonUtility.SharedPreferencesUtility.put(ctx,PYConstants.getTodayPrefPedometerStepKey(),Integer.valueOf(0));
    }

    @ReceiverAction(actions = "com.evdetec.patient.action.TIP_2_RECORD_BLOOD_SUGAR_ACTION")
    void onReceiveTip2RecordBloodSugar(Context aContext, Intent aIntent){
        // In the foreground the reminder is a dialog over the current screen. Otherwise it is a
        // notification plus a ringtone.
        if(CommonUtility.UIUtility.isAppOnForeground(aContext)) {
            String currentActivityKey = CommonUtility.UIUtility.getTopActivityClassName(aContext);
            // The top activity is looked up through the application by its class name. If none is
            // found, no dialog appears, but the waiting flags at the end are still cleared.
            final Activity activity = mApplication.getActivityByKey(currentActivityKey);

            if (!CommonUtility.Utility.isNull(activity)) {
                CommonUtility.DeviceControllerUtility.vibrate(aContext,500L);
                final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "亲，时间到了，去测量血糖吧～");
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mFromTipType 2 marks the dialog path; the notification path below passes
                        // 1.
                        RcdBloodSugarActivity_.intent(activity)
                                .mFromTipType(2)
                                .mSituation(BloodSugarContent.getRcdBloodSugarSituation())
                                .start();
                        dialog.dismiss();
                    }
                });
            }
        } else {
            Intent go2RcdBloodSugarIntent = new Intent(aContext,RcdBloodSugarActivity_.class);
            go2RcdBloodSugarIntent.putExtra("mFromTipType",1);
            // Uses a fixed id rather than getRandomNum, unlike the other reminders here.
            mNotificationManagementUtility.showNotificationWithForward(go2RcdBloodSugarIntent,CommonUtility.UIUtility.getApplicationName(aContext) + "提醒您：到测量血糖的时间了（2小时已到）",18948626);
            Ringtone ringtone = RingtoneManager.getRingtone(aContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            // getRingtone can return null when no ringtone is available, so play is guarded.
            if (ringtone != null) {
                ringtone.play();
            }
            CommonUtility.SharedPreferencesUtility.put(aContext, "TIP_2_RECORD_BLOOD_SUGAR_KEY",Boolean.valueOf(true));
            // Copies the pending trigger time into the timestamp key. This must run before the
            // reset below sets the trigger time to 0, or 0 would be copied instead.
            CommonUtility.SharedPreferencesUtility.put(aContext, "TIP_2_RECORD_BLOOD_SUGAR_TIMESTAMP", Long.valueOf(CommonUtility.SharedPreferencesUtility.getLong(aContext,"SHARE_PREF_WAITING_2_TIP_TRIGGER_TIME",0L)));
        }
        // Both paths end by clearing the waiting flag and its trigger time.
        CommonUtility.SharedPreferencesUtility.put(aContext,"SHARE_PREF_WAITING_2_TIP",Boolean.valueOf(false));
        CommonUtility.SharedPreferencesUtility.put(aContext, "SHARE_PREF_WAITING_2_TIP_TRIGGER_TIME",Long.valueOf(0L));
    }
}
