package com.alnedex.pd.record.utility;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnedex.common.utility.AlarmUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.remind.content.drug.DrugAlarmContent;
import com.alnedex.pd.remind.content.drug.DrugUseMomentAlarmContent;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * The app's alarms, on AlarmManager (AlarmUtility); AlarmBroadcastReceiver handles them when they
 * go off:
 * <ul>
 * <li>the step tip, every day at 18:05;</li>
 * <li>the step record: yesterday's steps are written at 00:00:05, and uploaded a few minutes later
 * (a random minute and second, so that not every phone uploads at once), every day;</li>
 * <li>the drug-use alarms: today's future times of the drug and insulin reminders that are on,
 * unless the dose of that time is already recorded;</li>
 * <li>the "test again in 2 hours" tip, at the time TipRecordBloodSugarActivity stored;</li>
 * <li>the blood sugar alarm: the next time of the monitoring plan's reminders that are on;</li>
 * <li>the sport plan alarm: the next time of the exercise reminders that are on.</li>
 * </ul>
 * The blood sugar and sport plan alarms go off once; the receiver sets the next one.
 * The YiDu client (package name with ".yidu") has its own action names.
 */
@EBean(scope = EBean.Scope.Singleton)
public class WAlarmUtility {

    private static final String PATIENT_ACTION = "com.evdetec.patient.action.";
    private static final String YIDU_ACTION    = "com.evdetec.yidu.action.";

    public static final String ACTION_DRUG_USE_ALARM                = PATIENT_ACTION + "drug.use.alarm";
    public static final String ACTION_SPORT_TIP                     = PATIENT_ACTION + "sport.tip";
    public static final String ACTION_SPORT_UPLOAD_DATA             = PATIENT_ACTION + "sport.upload.data";
    public static final String ACTION_SPORT_INSERT_DATA             = PATIENT_ACTION + "sport.insert.data";
    public static final String ACTION_SPORT_PLAN_ALARM              = PATIENT_ACTION + "sport.plan.alarm";
    /** 测血糖提醒 (监测方案) */
    public static final String RECORD_BLOOD_SUGAR_ACTION            = PATIENT_ACTION + "RECORD_BLOOD_SUGAR_ACTION";
    /** 2 小时后再测血糖 */
    public static final String TIP_2_RECORD_BLOOD_SUGAR_ACTION      = PATIENT_ACTION + "TIP_2_RECORD_BLOOD_SUGAR_ACTION";

    public static final String ACTION_DRUG_USE_ALARM_YIDU           = YIDU_ACTION + "drug.use.alarm";
    public static final String ACTION_SPORT_TIP_YIDU                = YIDU_ACTION + "sport.tip";
    public static final String ACTION_SPORT_UPLOAD_DATA_YIDU        = YIDU_ACTION + "sport.upload.data";
    public static final String ACTION_SPORT_PLAN_ALARM_YIDU         = YIDU_ACTION + "sport.plan.alarm";
    public static final String RECORD_BLOOD_SUGAR_ACTION_YIDU       = YIDU_ACTION + "RECORD_BLOOD_SUGAR_ACTION";
    public static final String TIP_2_RECORD_BLOOD_SUGAR_ACTION_YIDU = YIDU_ACTION + "TIP_2_RECORD_BLOOD_SUGAR_ACTION";

    /** Preferences of the 2-hour tip (written by TipRecordBloodSugarActivity). */
    public static final String PREF_WAITING_2_TIP              = "SHARE_PREF_WAITING_2_TIP";
    public static final String PREF_WAITING_2_TIP_TRIGGER_TIME = "SHARE_PREF_WAITING_2_TIP_TRIGGER_TIME";

    private static final long DAY_MILLIS = DateTimeConstants.MILLIS_PER_DAY;

    private static final int REQUEST_CODE_SPORT_TIP                 = 291;
    private static final int REQUEST_CODE_SPORT_UPLOAD_DATA         = 4660;
    private static final int REQUEST_CODE_SPORT_INSERT_DATA         = 4657;
    private static final int REQUEST_CODE_TIP_2_RECORD_BLOOD_SUGAR  = 18948626;
    private static final int REQUEST_CODE_BLOOD_SUGAR               = 18948627;
    private static final int REQUEST_CODE_SPORT_PLAN                = 18948628;

    @RootContext
    Context       mContext;
    @Bean
    AlarmUtility  mAlarmUtility;
    @Bean
    RecordUtility mRecordUtility;
    @Bean
    UserUtility   mUserUtility;

    PDApplication mApplication;
    RcdDao        mRcdDao;
    RmdDao        mRmdDao;
    MedicineDao   mMedicineDao;

    /** Request codes of the drug-use alarms set, for cancelDrugUseAlarm. */
    private final List<Integer> mDrugUseAlarmRequestCodes = new ArrayList<Integer>();

    private boolean isYiDuClient;

    @AfterInject
    void initData() {
        mApplication = (PDApplication) mContext.getApplicationContext();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mRmdDao = mApplication.getDaoSession().getRmdDao();
        mMedicineDao = mApplication.getDaoSession().getMedicineDao();
        isYiDuClient = CommonUtility.isYiDuClient(mApplication);
    }

    // ------------------------------------------------------------------ steps

    /** The step tip: today at 18:05, then every day. */
    public void setSportTipAlarm() {
        long triggerTime = DateTime.now().withTime(18, 5, 0, 0).getMillis();
        mAlarmUtility.setRepeatAlarm(isYiDuClient ? ACTION_SPORT_TIP_YIDU : ACTION_SPORT_TIP, triggerTime, DAY_MILLIS, REQUEST_CODE_SPORT_TIP);
    }

    /**
     * The step record: tomorrow at 00:00:05 yesterday's steps are written (not on YiDu), and at a
     * random time between 00:01 and 00:59 they are uploaded; then every day.
     */
    public void setSportDataUploadAlarm() {
        Random random = new Random();
        int minute = 1 + random.nextInt(59);
        int second = random.nextInt(60);
        DateTime tomorrow = DateTime.now().plusDays(1);
        long uploadMillis = tomorrow.withTime(0, minute, second, 0).getMillis();
        if (isYiDuClient) {
            mAlarmUtility.setRepeatAlarm(ACTION_SPORT_UPLOAD_DATA_YIDU, uploadMillis, DAY_MILLIS, REQUEST_CODE_SPORT_UPLOAD_DATA);
        } else {
            long insertMillis = tomorrow.withTime(0, 0, 5, 0).getMillis();
            mAlarmUtility.setRepeatAlarm(ACTION_SPORT_INSERT_DATA, insertMillis, DAY_MILLIS, REQUEST_CODE_SPORT_INSERT_DATA);
            mAlarmUtility.setRepeatAlarm(ACTION_SPORT_UPLOAD_DATA, uploadMillis, DAY_MILLIS, REQUEST_CODE_SPORT_UPLOAD_DATA);
        }
    }

    // ------------------------------------------------------------------ drug use

    /**
     * An alarm for each time still ahead today of the signed-in patient's drug reminders that are
     * on and repeat today, unless a record of that reminder at that time exists. The alarm carries
     * the reminder's uuid, the drug (JSON of the Medicine, when it is in the drug list) and the
     * dose of that time (JSON of DrugUseMomentAlarmContent).
     */
    public synchronized void setDrugUseAlarm() {
        DateTime now = DateTime.now();
        int dayIndex = now.getDayOfWeek() - 1;
        for (Rmd rmd : mRecordUtility.getAllRmd()) {
            if (!isDrugRmd(rmd) || !rmd.isAlertStatus() || !rmd.isAlarm(dayIndex) || !isStarted(rmd, now)) {
                continue;
            }
            String[] moments = rmd.getMomentsArray();
            if (moments == null) {
                continue;
            }
            TempDrugAlarmContent content = rmd.getContent(TempDrugAlarmContent.class);
            if (content.drugs == null || content.drugs.isEmpty()) {
                continue;
            }
            DrugAlarmContent drug = content.drugs.get(0);
            for (String moment : moments) {
                long alarmMillis;
                try {
                    alarmMillis = momentOf(now, moment);
                } catch (RuntimeException e) {
                    CommonUtility.DebugLog.log("bad reminder time: " + moment);
                    continue;
                }
                if (alarmMillis <= now.getMillis()) {
                    continue;
                }
                long recorded = mRcdDao.queryBuilder().where(RcdDao.Properties.Reminder_uuid.eq(rmd.getUuid()),
                        RcdDao.Properties.Action_time.eq(alarmMillis)).count();
                if (recorded > 0) {
                    continue;
                }
                DrugUseMomentAlarmContent dose = doseAt(drug, moment.trim());
                Intent intent = new Intent(isYiDuClient ? ACTION_DRUG_USE_ALARM_YIDU : ACTION_DRUG_USE_ALARM);
                intent.putExtra("mRmdUUID", rmd.getUuid());
                Medicine medicine = mMedicineDao.queryBuilder().where(MedicineDao.Properties.Id.eq(drug.drug_id)).unique();
                if (medicine != null) {
                    intent.putExtra("mCurrentChooseDrug", CommonUtility.JSONObjectUtility.GSON.toJson(medicine));
                }
                intent.putExtra("mDrugUseMomentAlarmContent", CommonUtility.JSONObjectUtility.GSON.toJson(dose));
                int requestCode = (rmd.getUuid() + "|" + moment.trim()).hashCode();
                mAlarmUtility.setAlarmOnce(intent, alarmMillis, requestCode);
                if (!mDrugUseAlarmRequestCodes.contains(requestCode)) {
                    mDrugUseAlarmRequestCodes.add(requestCode);
                }
            }
        }
    }

    public synchronized void cancelDrugUseAlarm() {
        for (Integer requestCode : mDrugUseAlarmRequestCodes) {
            mAlarmUtility.cancelAlarm(isYiDuClient ? ACTION_DRUG_USE_ALARM_YIDU : ACTION_DRUG_USE_ALARM, requestCode);
        }
        mDrugUseAlarmRequestCodes.clear();
    }

    /** The dose of the drug at that time; the drug's single dose when it lists none for it. */
    private DrugUseMomentAlarmContent doseAt(DrugAlarmContent drug, String moment) {
        if (drug.drug_doses != null) {
            for (DrugUseMomentAlarmContent dose : drug.drug_doses) {
                if (moment.equals(dose.moment)) {
                    return dose;
                }
            }
        }
        DrugUseMomentAlarmContent dose = new DrugUseMomentAlarmContent();
        dose.moment = moment;
        dose.drug_dose = drug.drug_dose;
        return dose;
    }

    // ------------------------------------------------------------------ 2-hour blood sugar tip

    /**
     * Sets the "test again in 2 hours" alarm again from the stored tip (SHARE_PREF_WAITING_2_TIP
     * and its trigger time); a tip whose time has passed is cleared. Returns whether a tip is
     * still waiting.
     */
    public boolean setTip2RecordBloodSugarAlarm() {
        cancelTip2RecordBloodSugarAlarm();
        boolean isWaiting2Tip = CommonUtility.SharedPreferencesUtility.getBoolean(mContext, PREF_WAITING_2_TIP, false);
        if (isWaiting2Tip) {
            long triggerTime = CommonUtility.SharedPreferencesUtility.getLong(mContext, PREF_WAITING_2_TIP_TRIGGER_TIME, 0L);
            if (triggerTime > 0) {
                if (triggerTime > System.currentTimeMillis()) {
                    Intent intent = new Intent(isYiDuClient ? TIP_2_RECORD_BLOOD_SUGAR_ACTION_YIDU : TIP_2_RECORD_BLOOD_SUGAR_ACTION);
                    mAlarmUtility.setAlarmOnce(intent, triggerTime, REQUEST_CODE_TIP_2_RECORD_BLOOD_SUGAR);
                } else {
                    isWaiting2Tip = false;
                    CommonUtility.SharedPreferencesUtility.put(mContext, PREF_WAITING_2_TIP, false);
                    CommonUtility.SharedPreferencesUtility.put(mContext, PREF_WAITING_2_TIP_TRIGGER_TIME, 0L);
                }
            }
        }
        return isWaiting2Tip;
    }

    public void cancelTip2RecordBloodSugarAlarm() {
        mAlarmUtility.cancelAlarm(isYiDuClient ? TIP_2_RECORD_BLOOD_SUGAR_ACTION_YIDU : TIP_2_RECORD_BLOOD_SUGAR_ACTION,
                REQUEST_CODE_TIP_2_RECORD_BLOOD_SUGAR);
    }

    // ------------------------------------------------------------------ monitoring plan, sport plan

    /** The blood sugar alarm at the next time of the monitoring plan's reminders that are on. */
    public synchronized void setBloodAlarm() {
        NextAlarm next = findNextAlarm(getRmdByType(RecordType.BLOOD.intVal()));
        if (next != null) {
            Intent intent = new Intent(isYiDuClient ? RECORD_BLOOD_SUGAR_ACTION_YIDU : RECORD_BLOOD_SUGAR_ACTION);
            mAlarmUtility.setAlarmOnce(intent, next.millis, REQUEST_CODE_BLOOD_SUGAR);
        }
    }

    public void cancelBloodSugarAlarm() {
        mAlarmUtility.cancelAlarm(isYiDuClient ? RECORD_BLOOD_SUGAR_ACTION_YIDU : RECORD_BLOOD_SUGAR_ACTION, REQUEST_CODE_BLOOD_SUGAR);
    }

    /**
     * The sport plan alarm at the next time of the exercise reminders that are on; it carries the
     * reminder (JSON of the Rmd) as "mSerializableRmd".
     */
    public synchronized void setSportPlanAlarm() {
        NextAlarm next = findNextAlarm(getRmdByType(RecordType.EXERCISE.intVal()));
        if (next != null) {
            Intent intent = new Intent(isYiDuClient ? ACTION_SPORT_PLAN_ALARM_YIDU : ACTION_SPORT_PLAN_ALARM);
            intent.putExtra("mSerializableRmd", CommonUtility.JSONObjectUtility.GSON.toJson(next.rmd));
            mAlarmUtility.setAlarmOnce(intent, next.millis, REQUEST_CODE_SPORT_PLAN);
        }
    }

    public void cancelSportPlanAlarm() {
        mAlarmUtility.cancelAlarm(isYiDuClient ? ACTION_SPORT_PLAN_ALARM_YIDU : ACTION_SPORT_PLAN_ALARM, REQUEST_CODE_SPORT_PLAN);
    }

    /** Sets the blood sugar alarm again from the stored reminders, off the calling thread. */
    public void resetBloodSugarPlanNewThread() {
        new Thread() {
            @Override
            public void run() {
                cancelBloodSugarAlarm();
                setBloodAlarm();
            }
        }.start();
    }

    /** Sets the drug-use alarms again from the stored reminders, off the calling thread. */
    public void resetDrugPlanNewThread() {
        new Thread() {
            @Override
            public void run() {
                cancelDrugUseAlarm();
                setDrugUseAlarm();
            }
        }.start();
    }

    /** Sets the sport plan alarm again from the stored reminders, off the calling thread. */
    public void resetSportPlanNewThread() {
        new Thread() {
            @Override
            public void run() {
                cancelSportPlanAlarm();
                setSportPlanAlarm();
            }
        }.start();
    }

    /** Cancels the step, drug-use, blood sugar and sport plan alarms. */
    public void cancelAllAlarm() {
        if (isYiDuClient) {
            mAlarmUtility.cancelAlarm(ACTION_SPORT_TIP_YIDU, REQUEST_CODE_SPORT_TIP);
            mAlarmUtility.cancelAlarm(ACTION_SPORT_UPLOAD_DATA_YIDU, REQUEST_CODE_SPORT_UPLOAD_DATA);
        } else {
            mAlarmUtility.cancelAlarm(ACTION_SPORT_TIP, REQUEST_CODE_SPORT_TIP);
            mAlarmUtility.cancelAlarm(ACTION_SPORT_INSERT_DATA, REQUEST_CODE_SPORT_INSERT_DATA);
            mAlarmUtility.cancelAlarm(ACTION_SPORT_UPLOAD_DATA, REQUEST_CODE_SPORT_UPLOAD_DATA);
        }
        cancelDrugUseAlarm();
        cancelBloodSugarAlarm();
        cancelSportPlanAlarm();
    }

    // ------------------------------------------------------------------ reminders

    /** The signed-in patient's reminders of these types that have content and are not deleted. */
    public List<Rmd> getRmdByType(Integer... recordTypes) {
        return getRmd(mUserUtility.getUserEntity(), Arrays.asList(recordTypes));
    }

    /** The patient's drug and insulin reminders (the drug plan). */
    public List<Rmd> getDrugPlanRmd(Patient patient) {
        return getRmd(patient, Arrays.asList(RecordType.DRUG.intVal(), RecordType.INSULIN.intVal()));
    }

    /**
     * The patient's drug plan reminders without those of insulin given by a pump (the pump gives
     * it by itself).
     */
    public List<Rmd> getDrugPlanRmdExceptPump(Patient patient) {
        List<Rmd> rmds = getDrugPlanRmd(patient);
        int treatPlanId = patient.getTreatPlanId();
        for (int i = rmds.size() - 1; i >= 0; i--) {
            TempDrugAlarmContent content = rmds.get(i).getContent(TempDrugAlarmContent.class);
            if (content.drugs != null && !content.drugs.isEmpty()
                    && content.drugs.get(0).getDrugMethod(mContext, treatPlanId) == DrugAlarmContent.METHOD_INSULIN_PUMP) {
                rmds.remove(i);
            }
        }
        return rmds;
    }

    /** The patient's exercise reminders (the sport plan). */
    public List<Rmd> getSportRmd(Patient patient) {
        return getRmd(patient, Arrays.asList(RecordType.EXERCISE.intVal()));
    }

    private List<Rmd> getRmd(Patient patient, List<Integer> recordTypes) {
        return mRmdDao.queryBuilder().where(RmdDao.Properties.Type.in(recordTypes),
                RmdDao.Properties.UserId.eq(patient.getUserIdStr()), RmdDao.Properties.Content.isNotNull(),
                RmdDao.Properties.Content.notEq(""), RmdDao.Properties.Deleted.notEq("0"))
                .orderAsc(RmdDao.Properties.Moments).list();
    }

    private static boolean isDrugRmd(Rmd rmd) {
        return RecordType.DRUG.stringVal().equals(rmd.getType()) || RecordType.INSULIN.stringVal().equals(rmd.getType());
    }

    /** Whether the reminder has started by the end of that day (no start date: always). */
    private static boolean isStarted(Rmd rmd, DateTime day) {
        String startDate = rmd.getStart_date();
        if (TextUtils.isEmpty(startDate)) {
            return true;
        }
        try {
            return Long.parseLong(startDate) < day.withTimeAtStartOfDay().plusDays(1).getMillis();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** The time "HH:mm" on that day, in milliseconds. */
    private static long momentOf(DateTime day, String moment) {
        String[] time = moment.trim().split(":");
        return day.withTime(Integer.parseInt(time[0].trim()), Integer.parseInt(time[1].trim()), 0, 0).getMillis();
    }

    /** A reminder and the time it rings next. */
    static class NextAlarm {
        Rmd  rmd;
        long millis;
    }

    /**
     * Of the reminders that are on, the one ringing first after now (looking a week ahead), and
     * when; null when none rings.
     */
    private NextAlarm findNextAlarm(List<Rmd> rmds) {
        DateTime now = DateTime.now();
        NextAlarm next = null;
        for (int day = 0; day <= 7 && next == null; day++) {
            DateTime date = now.plusDays(day);
            int dayIndex = date.getDayOfWeek() - 1;
            for (Rmd rmd : rmds) {
                String[] moments = rmd.getMomentsArray();
                if (!rmd.isAlertStatus() || moments == null || !rmd.isAlarm(dayIndex) || !isStarted(rmd, date)) {
                    continue;
                }
                for (String moment : moments) {
                    long millis;
                    try {
                        millis = momentOf(date, moment);
                    } catch (RuntimeException e) {
                        CommonUtility.DebugLog.log("bad reminder time: " + moment);
                        continue;
                    }
                    if (millis > now.getMillis() && (next == null || millis < next.millis)) {
                        if (next == null) next = new NextAlarm();
                        next.rmd = rmd;
                        next.millis = millis;
                    }
                }
            }
        }
        return next;
    }
}
