/*
 * Schedules and cancels the app's local alarms: a daily sport tip, nightly sport data insert and
 * upload, per-moment drug-use reminders, and a one-shot blood sugar record tip. Each alarm uses
 * one of two action strings, chosen by whether the client is the YiDu variant, which initData
 * decides once. Cancelling must use the same action and request code that set the alarm. Sport and
 * blood sugar alarms use fixed codes. Drug alarms get random codes that are kept in memory and in
 * preferences, so cancelDrugUseAlarm can reach them after a restart.
 */
package com.alnedex.py.record.utility;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnedex.common.utility.AlarmUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.drug.remind.content.DrugAlarmContent;
import com.alnedex.py.record.drug.remind.content.DrugUseMomentAlarmContent;
import com.alnedex.py.record.drug.remind.content.TempDrugAlarmContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

@EBean(scope = EBean.Scope.Singleton)
public class WAlarmUtility {

    /**
     * Each alarm kind has a patient-client and a YiDu-client action, and the set and cancel calls
     * must use the same one.
     */
    public static final String ACTION_DRUG_USE_ALARM             = "com.evdetec.patient.action.drug.use.alarm";
    public static final String ACTION_DRUG_USE_ALARM_YIDU        = "com.evdetec.yidu.action.drug.use.alarm";

    public static final String ACTION_SPORT_TIP                      = "com.evdetec.patient.action.sport.tip";
    public static final String ACTION_SPORT_UPLOAD_DATA       = "com.evdetec.patient.action.sport.upload.data";
    public static final String ACTION_SPORT_INSERT_DATA        = "com.evdetec.patient.action.sport.insert.data";

    public static final String ACTION_SPORT_UPLOAD_DATA_YIDU  = "com.evdetec.yidu.action.sport.upload.data";
    public static final String ACTION_SPORT_TIP_YIDU             = "com.evdetec.yidu.action.sport.tip";
    /**
     * 血糖记录提醒
     */
    public static final String TIP_2_RECORD_BLOOD_SUGAR_ACTION      =  "com.evdetec.patient.action.TIP_2_RECORD_BLOOD_SUGAR_ACTION";
    public static final String TIP_2_RECORD_BLOOD_SUGAR_ACTION_YIDU =  "com.evdetec.yidu.action.TIP_2_RECORD_BLOOD_SUGAR_ACTION";

    @RootContext
    Context      mContext;
    PYApplication       mApplication;

    @Bean
    RecordUtility mRecordUtility;
    RcdDao        mRcdDao;
    MedicineDao mDrugDao;

    @Bean
    AlarmUtility mAlarmUtility;

    /**
     * Fixed request codes let cancelAllAlarm target the sport alarms without storing anything.
     */
    private int mSportTipRequestCode = 291;
    private int mSportUploadDataRequestCode = 4660;
    private int mSportInsertDataRequestCode = 4657;
    /**
     * Codes of the drug alarms set, for cancelDrugUseAlarm. They are also kept in the
     * preferences, so that a restarted process can still cancel those alarms.
     */
    private List<Integer> mDrugUseAlarmRequestCode = new ArrayList<>();
    /**
     * Preference key holding the drug codes as one comma-joined string, so codes 5 and -12 are
     * saved as "5,-12".
     */
    private static final String PREF_DRUG_USE_ALARM_REQUEST_CODE = "drugUseAlarmRequestCode";

    Random       mRandom;

    private boolean isYiDuClient = false;

    {
        // With a fixed seed, each new process draws the same sequence of codes; nextInt() can
        // return any int, negatives included.
        mRandom = new Random(10000);
    }

    @AfterInject
    void initData() {
        // Needs mContext already set by injection. The saved-code preference is read back here; an
        // empty value splits into one empty string, which is skipped, so the list starts empty.
        mApplication = (PYApplication) mContext.getApplicationContext();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mDrugDao = mApplication.getDaoSession().getMedicineDao();
        isYiDuClient = CommonUtility.isYiDuClient(mApplication);
        for (String code : CommonUtility.SharedPreferencesUtility.getString(mContext, PREF_DRUG_USE_ALARM_REQUEST_CODE, "").split(",")) {
            if (!code.isEmpty()) mDrugUseAlarmRequestCode.add(Integer.valueOf(code));
        }
    }

    public void setSportTipAlarm(){
        if (isYiDuClient){
            // First trigger is today at 18:05:00, even if that time has passed, and it repeats
            // every 86,400,000 ms, one day.
            mAlarmUtility.setRepeatAlarm(ACTION_SPORT_TIP_YIDU, DateTime.now().withTime(18, 5, 0,0).getMillis(), 86400000L, mSportTipRequestCode);
        }else {
            mAlarmUtility.setRepeatAlarm(ACTION_SPORT_TIP, DateTime.now().withTime(18, 5, 0,0).getMillis(), 86400000L, mSportTipRequestCode);
        }
    }

    public void setSportDataUploadAlarm(){
        long insertMills = 0;
        Random random = new Random();
        // [0-59]，分钟为0时改用2
        int minute = random.nextInt(60);
        int second = random.nextInt(60);
        CommonUtility.DebugLog.e("mark","minute:"+minute+";second:"+second);
        // Upload starts tomorrow at a random minute and second, e.g. minute 0 and second 40 give
        // 00:02:40; the earliest possible upload is 00:01:00.
        long uploadMills = DateTime.now().plusDays(1).withTime(0, minute == 0 ? 2 : minute, second,0).getMillis();
        if (isYiDuClient){
            mAlarmUtility.setRepeatAlarm(ACTION_SPORT_UPLOAD_DATA_YIDU, uploadMills, 86400000L, mSportUploadDataRequestCode);
        }else {
            // Only non-YiDu clients also get a daily insert at 00:00:05 tomorrow, which is before
            // any possible upload time.
            insertMills =  DateTime.now().plusDays(1).withTime(0, 0, 5,0).getMillis();
            mAlarmUtility.setRepeatAlarm(ACTION_SPORT_INSERT_DATA, insertMills, 86400000L, mSportInsertDataRequestCode);
            mAlarmUtility.setRepeatAlarm(ACTION_SPORT_UPLOAD_DATA, uploadMills, 86400000L, mSportUploadDataRequestCode);
        }
    }

    /**
     * For each reminder that is switched on and active today, schedules a one-shot alarm for each
     * later moment today that has no record yet. The alarm carries the reminder uuid, the medicine
     * row, the matching dose entry and isInsulin true. Only today's remaining moments are
     * scheduled.
     */
    public void setDrugUseAlarm() {
        List<Rmd> rmdList = mRecordUtility.getAllRmd();
        DateTime now      = DateTime.now();

        for (Rmd rmd : rmdList) {
            try {
                // The day index is the Joda day of week minus one, so Monday is 0 and Sunday is 6.
                if (rmd.isAlertStatus() && rmd.isAlarm(now.getDayOfWeek() - 1)) {

                    String[] moments = rmd.getMomentsArray();

                    if (!CommonUtility.Utility.isNull(moments)) {
                        long rcdCount;
                        long alarmMillis;
                        int requestCode;
                        for (String moment : moments) {
                            String[] time = moment.split(":");
                            // A moment "HH:mm" becomes today's date at that time, so "08:30" gives
                            // today 08:30:00.000; a moment that is not in this form throws.
                            alarmMillis = now.withTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]), 0, 0).getMillis();
                            // A record already made for this reminder at exactly this time
                            // suppresses the alarm for that moment.
                            rcdCount = mRcdDao.queryBuilder().where(RcdDao.Properties.Reminder_uuid.eq(rmd.getUuid()), RcdDao.Properties.Action_time.eq(alarmMillis)).count();
                            if (alarmMillis > now.getMillis() && rcdCount == 0) {
                                // Each scheduled moment gets its own code, saved at once so a
                                // later process can cancel it.
                                requestCode = mRandom.nextInt();
                                mDrugUseAlarmRequestCode.add(requestCode);
                                CommonUtility.SharedPreferencesUtility.put(mContext, PREF_DRUG_USE_ALARM_REQUEST_CODE, TextUtils.join(",", mDrugUseAlarmRequestCode));
                                TempDrugAlarmContent tempDrugAlarmContent = rmd.getContent(TempDrugAlarmContent.class);
                                // Only the reminder's first drug is used; an empty drug list
                                // throws, and the catch below abandons this reminder.
                                List<DrugUseMomentAlarmContent> mCurrentChooseDrugUseMoments = tempDrugAlarmContent.drugs.get(0).drug_doses;
                                // With no per-moment doses, one entry is built for this moment
                                // from the drug's default dose, so the loop below finds a match.
                                if (mCurrentChooseDrugUseMoments.isEmpty()) {
                                    DrugUseMomentAlarmContent mDrugUseMomentAlarmContent = new DrugUseMomentAlarmContent();
                                    DrugAlarmContent mCurrentChooseDrug = tempDrugAlarmContent.drugs.get(0);
                                    mDrugUseMomentAlarmContent.moment = moment;
                                    mDrugUseMomentAlarmContent.drug_dose = mCurrentChooseDrug.drug_dose;
                                    mCurrentChooseDrugUseMoments.add(mDrugUseMomentAlarmContent);
                                }

                                for (DrugUseMomentAlarmContent mDrugUseMomentAlarmContent : mCurrentChooseDrugUseMoments) {
                                    // Entries are matched to the moment by exact string equality.
                                    if (mDrugUseMomentAlarmContent.moment.equals(moment)) {
                                        DrugAlarmContent mCurrentChooseDrug = tempDrugAlarmContent.drugs.get(0);
                                        // Looks up the medicine row by drug_id; with no matching
                                        // row the extra is null.
                                        Medicine mMedicineCard = mDrugDao.queryBuilder().where(MedicineDao.Properties.Id.eq(mCurrentChooseDrug.drug_id)).unique();
                                        Intent intent ;
                                        if (isYiDuClient) intent = new Intent(ACTION_DRUG_USE_ALARM_YIDU);
                                        else intent = new Intent(ACTION_DRUG_USE_ALARM);
                                        intent.putExtra("mRmdUUID", rmd.getUuid());
                                        intent.putExtra("mCurrentChooseDrug", mMedicineCard);
                                        intent.putExtra("mDrugUseMomentAlarmContent", mDrugUseMomentAlarmContent);
                                        intent.putExtra("isInsulin", true);

                                        mAlarmUtility.setAlarmOnce(intent, alarmMillis, requestCode);
                                        // Only the first matching dose entry is scheduled for a
                                        // moment.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Cancels every saved code with this client's action, then clears both the list and the stored
     * string so codes are not cancelled twice.
     */
    public void cancelDrugUseAlarm(){
        for (int i = 0; i < mDrugUseAlarmRequestCode.size(); i++) {
            if (isYiDuClient){
                mAlarmUtility.cancelAlarm(ACTION_DRUG_USE_ALARM_YIDU, mDrugUseAlarmRequestCode.get(i));
            }else {
                mAlarmUtility.cancelAlarm(ACTION_DRUG_USE_ALARM, mDrugUseAlarmRequestCode.get(i));
            }
        }
        mDrugUseAlarmRequestCode.clear();
        CommonUtility.SharedPreferencesUtility.put(mContext, PREF_DRUG_USE_ALARM_REQUEST_CODE, "");
    }

    /**
     * YiDu clients never set the insert alarm, so only their tip and upload alarms are cancelled.
     * The blood sugar tip is not touched here.
     */
    public void cancelAllAlarm(){
        if (isYiDuClient){
            mAlarmUtility.cancelAlarm(ACTION_SPORT_TIP_YIDU, mSportTipRequestCode);
            mAlarmUtility.cancelAlarm(ACTION_SPORT_UPLOAD_DATA_YIDU, mSportUploadDataRequestCode);
        }else {
            mAlarmUtility.cancelAlarm(ACTION_SPORT_TIP,mSportTipRequestCode);
            mAlarmUtility.cancelAlarm(ACTION_SPORT_UPLOAD_DATA,mSportUploadDataRequestCode);
            mAlarmUtility.cancelAlarm(ACTION_SPORT_INSERT_DATA,mSportInsertDataRequestCode);
        }
        cancelDrugUseAlarm();
    }

    /**
     * Fixed code shared by set and cancel of the blood sugar tip.
     */
    private final static int REQUEST_CODE_TIP_2_RECOR_BLOOD_SUGAR = 18948626;
    /**
     * Restores the pending blood sugar tip from preferences and returns whether one is still
     * waiting. It always cancels first, then sets a one-shot alarm at the stored absolute time if
     * that time lies ahead, e.g. ten minutes from now. A time already passed clears both
     * preferences and returns false. A waiting flag with time 0 returns true and sets no alarm.
     */
    public boolean setTip2RecordBloodSugarAlarm(){
        // 先取消
        if (isYiDuClient){
            mAlarmUtility.cancelAlarm(TIP_2_RECORD_BLOOD_SUGAR_ACTION_YIDU, REQUEST_CODE_TIP_2_RECOR_BLOOD_SUGAR);
        } else {
            mAlarmUtility.cancelAlarm(TIP_2_RECORD_BLOOD_SUGAR_ACTION, REQUEST_CODE_TIP_2_RECOR_BLOOD_SUGAR);
        }

        boolean isWaiting2Tip = CommonUtility.SharedPreferencesUtility.getBoolean(mContext, "SHARE_PREF_WAITING_2_TIP", false);
        if (isWaiting2Tip) {
            long triggerTime = CommonUtility.SharedPreferencesUtility.getLong(mContext, "SHARE_PREF_WAITING_2_TIP_TRIGGER_TIME", 0);
            CommonUtility.DebugLog.log(triggerTime);
            if (triggerTime > 0) {
                long left2TipTime = triggerTime - System.currentTimeMillis();
                if (left2TipTime > 0) {
                    Intent intent;
                    if (isYiDuClient){
                        intent = new Intent(TIP_2_RECORD_BLOOD_SUGAR_ACTION_YIDU);
                    }else {
                        intent = new Intent(TIP_2_RECORD_BLOOD_SUGAR_ACTION);
                    }

                    CommonUtility.DebugLog.log(new DateTime(triggerTime).toString());
                    mAlarmUtility.setAlarmOnce(intent, triggerTime, REQUEST_CODE_TIP_2_RECOR_BLOOD_SUGAR);
                } else {
                    isWaiting2Tip = false;
                    CommonUtility.SharedPreferencesUtility.put(mContext, "SHARE_PREF_WAITING_2_TIP", isWaiting2Tip);
                    CommonUtility.SharedPreferencesUtility.put(mContext, "SHARE_PREF_WAITING_2_TIP_TRIGGER_TIME", 0L);
                }
            }
        }
        return isWaiting2Tip;
    }

    /**
     * Cancels only the blood sugar tip; the waiting flags in preferences are left as they are.
     */
    public void cancelTip2RecordBloodSugarAlarm(){
        if (isYiDuClient){
            mAlarmUtility.cancelAlarm(TIP_2_RECORD_BLOOD_SUGAR_ACTION_YIDU,REQUEST_CODE_TIP_2_RECOR_BLOOD_SUGAR);
        }else {
            mAlarmUtility.cancelAlarm(TIP_2_RECORD_BLOOD_SUGAR_ACTION,REQUEST_CODE_TIP_2_RECOR_BLOOD_SUGAR);
        }
    }

}
