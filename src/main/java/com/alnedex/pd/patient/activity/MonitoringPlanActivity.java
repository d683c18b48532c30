/*
 * Shows one blood sugar monitoring plan: the measuring points for each weekday, from
 * weekMeasuringPoints index 0 (Monday) to 6. The button saves the plan's id as the profile field
 * monitorPlanId. onUserInfoUpdated then swaps the patient's blood sugar reminders for ones built
 * from this plan and opens the patient's plan screen. replaceBloodRmds turns each known point into
 * one reminder at the fixed time in POINT_TIMES, repeating on the days the plan lists that point.
 */
package com.alnedex.pd.patient.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Monitor;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.event.EventTypeRemind;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.WAlarmUtility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blood sugar monitoring plan (mMonitor): for each day of the week, Monday first, the points to
 * measure. "使用此方案" makes it mPatient's plan (the profile's monitorPlanId) and puts its
 * reminders in place of the patient's blood sugar reminders: one per measuring point, at that
 * point's time, on the days the plan measures it; then the patient's plan is shown.
 */
@EActivity(R.layout.activity_pd_monitoring_plan)
public class MonitoringPlanActivity extends UpdateUserInfoBaseActivity {

    /** The time of the reminder of each measuring point. */
    private static final Map<String, String> POINT_TIMES = new LinkedHashMap<String, String>();

    static {
        // Each key must equal a point's trimmed text in the plan exactly. A point that is not
        // listed here gets no reminder. Two of the points share 07:00.
        POINT_TIMES.put("凌晨", "03:00");
        POINT_TIMES.put("空腹", "07:00");
        POINT_TIMES.put("早餐前", "07:00");
        POINT_TIMES.put("早餐后", "09:30");
        POINT_TIMES.put("午餐前", "11:30");
        POINT_TIMES.put("午餐后", "14:00");
        POINT_TIMES.put("晚餐前", "17:30");
        POINT_TIMES.put("晚餐后", "20:00");
        POINT_TIMES.put("睡前", "22:00");
    }

    /**
     * Position i names the day whose points are weekMeasuringPoints.get(i).
     */
    private static final int[] WEEK_DAY_NAMES = {R.string.pd_patient_monday, R.string.pd_patient_tuesday,
            R.string.pd_patient_wednesday, R.string.pd_patient_thursday, R.string.pd_patient_friday,
            R.string.pd_patient_saturday, R.string.pd_patient_sunday};

    @Bean
    public WAlarmUtility mAlarmUtility;

    /** The plan shown. */
    @Extra
    public Monitor mMonitor;

    @ViewById
    public TextView mTextPlanName, mTextPlanEmpty;
    @ViewById
    public LinearLayout mLayoutWeekPoints;
    @ViewById
    public Button mBtnPlan;

    @AfterViews
    public void initPlanViews() {
        initActionBar();
        mActionBar.setNavTitle(getString(R.string.pd_patient_monitoring_plan));
        mBtnPlan.setText(R.string.pd_patient_use_plan);
        showMonitor(mMonitor);
    }

    /** Shows the plan's days and points; null shows that there is none. */
    public void showMonitor(Monitor monitor) {
        // Stored so that the button and the reminder replacement act on the plan shown.
        mMonitor = monitor;
        mLayoutWeekPoints.removeAllViews();
        // With no plan, the name is hidden, the empty text is shown and no day rows are added.
        if (monitor == null) {
            mTextPlanName.setVisibility(View.GONE);
            mTextPlanEmpty.setVisibility(View.VISIBLE);
            return;
        }
        mTextPlanEmpty.setVisibility(View.GONE);
        mTextPlanName.setVisibility(View.VISIBLE);
        mTextPlanName.setText(monitor.name);
        // Always seven rows. A missing list, a short list or an empty entry shows the no-monitor
        // text; for example, a list of 5 leaves Saturday and Sunday empty.
        for (int i = 0; i < WEEK_DAY_NAMES.length; i++) {
            View row = getLayoutInflater().inflate(R.layout.item_pd_monitor_day, mLayoutWeekPoints, false);
            ((TextView) row.findViewById(R.id.mTextMonitorDay)).setText(WEEK_DAY_NAMES[i]);
            String points = monitor.weekMeasuringPoints != null && i < monitor.weekMeasuringPoints.size()
                    ? monitor.weekMeasuringPoints.get(i) : null;
            ((TextView) row.findViewById(R.id.mTextMonitorPoints)).setText(TextUtils.isEmpty(points)
                    ? getString(R.string.pd_patient_no_monitor) : points);
            mLayoutWeekPoints.addView(row);
        }
    }

    @Click(R.id.mBtnPlan)
    public void onPlanButtonClick() {
        // There is no plan to use.
        if (mMonitor == null) {
            return;
        }
        // isPatientClient picks updateUserInfo or updatePatientInfo. Both save the plan id, cast
        // to int, under monitorPlanId.
        if (isPatientClient) {
            updateUserInfo("monitorPlanId", (int) mMonitor.id, true);
        } else {
            updatePatientInfo("monitorPlanId", (int) mMonitor.id, true);
        }
    }

    /** The plan is the patient's now: its reminders, then the patient's plan shown. */
    @Override
    public void onUserInfoUpdated(Map<String, Object> fields) {
        // Acts only on an update that carried monitorPlanId.
        if (!fields.containsKey("monitorPlanId")) {
            return;
        }
        // The reminders follow the saved plan only after the profile update is reported.
        replaceBloodRmds(mMonitor);
        // The plan list and any earlier patient-plan screen are asked to finish before a new
        // patient-plan screen opens for mPatient.
        mApplication.finishActivity(SystemMonitorPlanListActivity_.class);
        mApplication.finishActivity(MyMonitoringPlanActivity_.class);
        MyMonitoringPlanActivity_.intent(activity).mPatient(mPatient).start();
    }

    /**
     * Deletes the patient's blood sugar reminders and adds the plan's ones (a reminder for each
     * point whose time is known, content {"measuring_point": point}), then uploads them and sets
     * the blood sugar alarm again.
     */
    private void replaceBloodRmds(Monitor monitor) {
        RmdDao rmdDao = mApplication.getDaoSession().getRmdDao();
        // One timestamp is shared by every changed and new reminder.
        String now = String.valueOf(System.currentTimeMillis());
        // Finds this user's BLOOD reminders whose deleted value is not "0" and sets each one's
        // deleted value to "0", its state to "2" and its modify time to now. They are written back
        // together with the new ones.
        List<Rmd> rmds = new ArrayList<Rmd>(rmdDao.queryBuilder().where(RmdDao.Properties.Type.eq(RecordType.BLOOD.stringVal()),
                RmdDao.Properties.User_id.eq(mPatient.getUserIdStr()), RmdDao.Properties.Deleted.notEq("0")).list());
        for (Rmd rmd : rmds) {
            rmd.setDeleted("0");
            rmd.setState("2");
            rmd.setLastModifyTime(now);
        }
        // The days (Monday first) of each point.
        Map<String, boolean[]> pointDays = new LinkedHashMap<String, boolean[]>();
        // A null week counts as no days, and entries after the seventh are ignored.
        List<String> week = monitor.weekMeasuringPoints == null ? new ArrayList<String>() : monitor.weekMeasuringPoints;
        for (int i = 0; i < week.size() && i < 7; i++) {
            if (TextUtils.isEmpty(week.get(i))) {
                continue;
            }
            // A day's text is split on 、 , ， or |, so "A、B,C" gives the points A, B and C.
            for (String point : week.get(i).split("[、,，|]")) {
                point = point.trim();
                // Unknown points are skipped silently.
                if (!POINT_TIMES.containsKey(point)) {
                    continue;
                }
                if (!pointDays.containsKey(point)) {
                    pointDays.put(point, new boolean[7]);
                }
                // Marks day i for this point. A point on Monday and Wednesday gives [true, false,
                // true, false, false, false, false].
                pointDays.get(point)[i] = true;
            }
        }
        // The start of today in milliseconds, as text, becomes each new reminder's start date.
        String startDate = String.valueOf(DateTime.now().withTimeAtStartOfDay().getMillis());
        String deviceId = CommonUtility.DeviceInfoUtility.getDeviceId(activity);
        for (Map.Entry<String, boolean[]> entry : pointDays.entrySet()) {
            // repeatwk is the seven days joined by "|", Monday first, for example
            // "true|false|true|false|false|false|false".
            StringBuilder repeatWeek = new StringBuilder();
            for (boolean day : entry.getValue()) {
                if (repeatWeek.length() > 0) {
                    repeatWeek.append("|");
                }
                repeatWeek.append(day);
            }
            // The content holds only the point's name; the time goes in moments.
            JSONObject content = new JSONObject();
            try {
                content.put("measuring_point", entry.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Rmd rmd = new Rmd();
            rmd.setUuid(UUID.randomUUID().toString());
            rmd.setType(RecordType.BLOOD.stringVal());
            rmd.setContent(content.toString());
            rmd.setMoments(POINT_TIMES.get(entry.getKey()));
            rmd.setRepeatwk(repeatWeek.toString());
            rmd.setStartDate(startDate);
            rmd.setAlertStatus("1");
            rmd.setUserId(mPatient.getUserIdStr());
            rmd.setDeviceId(deviceId);
            rmd.setCreate_time(now);
            rmd.setLastModifyTime(now);
            // New reminders get deleted "1", so a later call's query (deleted not "0") finds and
            // replaces them too.
            rmd.setDeleted("1");
            rmd.setState("2");
            rmds.add(rmd);
        }
        // The old reminders and the new ones are written in one transaction.
        rmdDao.insertOrReplaceInTx(rmds);
        // The reminders are uploaded, the blood sugar alarms are set again, and then an
        // EventTypeRemind tagged BLOOD is posted so listeners can refresh.
        Rmd.upload2Server(activity, mPatient);
        mAlarmUtility.resetBloodSugarPlanNewThread();
        EventTypeRemind event = new EventTypeRemind();
        event.setTag(RecordType.BLOOD.intVal());
        EventBus.getDefault().post(event);
    }
}
