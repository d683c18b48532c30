/*
 * Shows the current day's drug-use records, plus the reminder doses that have not yet been
 * recorded, as rows in two containers. initData sets up the action bar and both DAOs before
 * filling the lists, because both builders query those DAOs. Each row stores its data in view
 * tags, and onClick reads them back to start the entry screen. Events rebuild the lists: a drug
 * record event rebuilds both, and a reminder event rebuilds only the alarms.
 */
package com.evdetec.patient.record.drug.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.AllRecordActivity_;
import com.evdetec.patient.record.drug.record.activity.RcdDrugUseActivity_;
import com.evdetec.patient.record.drug.remind.activity.DrugUseRemindListActivity_;
import com.evdetec.patient.record.drug.remind.content.DrugAlarmContent;
import com.evdetec.patient.record.drug.remind.content.DrugUseMomentAlarmContent;
import com.evdetec.patient.record.drug.remind.content.TempDrugAlarmContent;
import com.evdetec.patient.record.drug.remind.event.EventTypeDrugRemind;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.record.utility.RecordUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.DrugDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.record.content.drug.DrugContent;
import com.alnedex.pd.record.content.drug.TempDrugContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity(R.layout.activity_drug_user_list)
public class DrugUseListActivity extends WBaseActivity {
    /**
     * Wrapper for the alarm section, shown only when at least one pending dose row was added.
     */
    @ViewById(R.id.ll_drug_use_alarm) View mLayoutDrugUseAlarm;
    @ViewById(R.id.ll_drug_use_alarm_container) ViewGroup mLayoutDrugUseAlarmContainer;
    @ViewById(R.id.ll_drug_use_record_container) ViewGroup mLayoutDrugUseRecordContainer;
    DrugDao mDrugDao;
    RcdDao mRcdDao;
    @Bean RecordUtility mRecordUtility;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("用药");
        mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
        mActionBar.setTextNavRight("所有记录");
        // Must be assigned before the two list builders below run.
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mDrugDao = mApplication.getDaoSession().getDrugDao();
        getDrugUseRecord();
        getDrugUseAlarm();
    }

    /**
     * 用药记录
     */
    void getDrugUseRecord() {
        // The container is cleared first, so rebuilding after an event does not add duplicate
        // rows.
        List<Rcd> drugRecords = mRecordUtility.getSpecialDateRecord(RecordType.DRUG.intVal());
        mLayoutDrugUseRecordContainer.removeAllViews();
        ViewGroup layoutContainer;
        ItemLayout itemLayout;
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Rcd rcd : drugRecords) {
            layoutContainer = (ViewGroup) inflater.inflate(R.layout.item_drug_record, null);
            itemLayout = (ItemLayout) layoutContainer.getChildAt(0);
            // action_time holds epoch milliseconds as a string and is shown as HH:mm in the
            // default time zone.
            itemLayout.getTextLeft1().setText(new DateTime(Long.parseLong(rcd.getAction_time())).toString("HH:mm"));
            TempDrugContent tempDrugContent = CommonUtility.JSONObjectUtility.GSON.fromJson(rcd.getContent(), TempDrugContent.class);
            // Only the first drug in the record is shown. This method has no catch, so an empty
            // drug list or a missing Drug row stops the rebuild partway through.
            DrugContent content = tempDrugContent.drugs.get(0);
            Drug drug = mDrugDao.queryBuilder().where(DrugDao.Properties.Id.eq(content.drug_id)).unique();
            StringBuilder builder = new StringBuilder().append(drug.getName());
            // A drug marked as other shows only its name. Any other drug adds a space, the dose
            // and the unit.
            if (!drug.isOther()) {
                builder.append(" ").append(content.drug_dose).append(drug.getUnit());
            }
            itemLayout.getTextLeft2().setText(builder);
            mLayoutDrugUseRecordContainer.addView(layoutContainer);
            // onClick reads this Rcd back when the row's id is itemLayout_drug_record.
            layoutContainer.setTag(rcd);
            layoutContainer.setOnClickListener(this);
        }
    }

    void getDrugUseAlarm() {
        mLayoutDrugUseAlarmContainer.removeAllViews();
        DrugUseMomentAlarmContent content;
        List<Rmd> drugReminds = mRecordUtility.getTodayAlarm();
        // Counts only the rows actually added, and this count decides whether the section is
        // shown.
        int alarmDrugUseCount = 0;
        ViewGroup layoutContainer;
        ItemLayout itemLayout;
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Rmd rmd : drugReminds) {
            try {
                TempDrugAlarmContent tempDrugAlarmContent = rmd.getContent(TempDrugAlarmContent.class);
                // Reminders with no drug entries, or whose first drug is not in the Drug table,
                // are skipped.
                if (CommonUtility.Utility.isNull(tempDrugAlarmContent.drugs) || tempDrugAlarmContent.drugs.size() <= 0) {
                    continue;
                }
                DrugAlarmContent drugAlarmContent = tempDrugAlarmContent.drugs.get(0);
                Drug drug = mDrugDao.queryBuilder().where(DrugDao.Properties.Id.eq(drugAlarmContent.drug_id)).unique();
                if (CommonUtility.Utility.isNull(drug)) {
                    continue;
                }
                // The fallback entries below are appended to this list in place, so the reminder's
                // parsed content is changed. A null list throws and skips the reminder.
                List<DrugUseMomentAlarmContent> drugUseMomentAlarmContents = drugAlarmContent.drug_doses;
                // 无分时剂量时，每个提醒时间用剂量补一条
                if (drugUseMomentAlarmContents.isEmpty() && !tempDrugAlarmContent.drugs.isEmpty()) {
                    DrugAlarmContent cc = tempDrugAlarmContent.drugs.get(0);
                    // Each reminder moment gets the first drug's base dose. For example, the
                    // moments "08:00" and "20:00" with dose "1" give two entries.
                    for (String m : rmd.getMomentsArray()) {
                        content = new DrugUseMomentAlarmContent();
                        content.moment = m;
                        content.drug_dose = cc.drug_dose;
                        drugUseMomentAlarmContents.add(content);
                    }
                }
                for (DrugUseMomentAlarmContent alarmContent : drugUseMomentAlarmContents) {
                    // A moment such as "08:30" becomes hour 8 and minute 30 on the current date,
                    // converted to millis. The query then counts this patient's drug records at
                    // exactly that time that are linked to this reminder's uuid.
                    String[] moment = alarmContent.moment.split(":");
                    long count = mRcdDao.queryBuilder().where(
                            RcdDao.Properties.Action_time.eq(mApplication.getCurrentDateTime().withTime(Integer.parseInt(moment[0]), Integer.parseInt(moment[1]), 0, 0).getMillis()),
                            RcdDao.Properties.Type.eq(RecordType.DRUG.intVal()),
                            RcdDao.Properties.Reminder_uuid.eq(rmd.getUuid()),
                            RcdDao.Properties.User_id.eq(mPatient.userId)).count();
                    // Only doses with no matching record become rows, so recording a dose removes
                    // its row on the next rebuild.
                    if (count == 0) {
                        layoutContainer = (ViewGroup) inflater.inflate(R.layout.item_drug_alarm, null);
                        itemLayout = (ItemLayout) layoutContainer.getChildAt(0);
                        itemLayout.getTextLeft1().setText(alarmContent.moment);
                        String unit = drug.getUnit();
                        StringBuilder builder = new StringBuilder().append(drug.getName());
                        if (!drug.isOther()) {
                            builder.append(" ").append(alarmContent.drug_dose);
                            // The unit is left out when it is null or is "-" after trimming.
                            if (!CommonUtility.Utility.isNull(unit) && !"-".equals(unit.trim())) {
                                builder.append(unit);
                            }
                        }
                        itemLayout.getTextLeft2().setText(builder);
                        mLayoutDrugUseAlarmContainer.addView(layoutContainer);
                        // The right-hand image is shown only when the reminder's alert_status is
                        // "1".
                        if (!"1".equals(rmd.getAlert_status())) {
                            itemLayout.getImageRight().setVisibility(View.GONE);
                        } else {
                            itemLayout.getImageRight().setVisibility(View.VISIBLE);
                        }
                        // The three values stored on this row are the Drug, the reminder uuid
                        // under tag_obj1 and the moment entry. onClick reads all three for the
                        // itemLayout_drug_alarm case.
                        layoutContainer.setTag(drug);
                        layoutContainer.setTag(R.id.tag_obj1, rmd.getUuid());
                        CommonUtility.UIUtility.setObj2View(layoutContainer, alarmContent);
                        layoutContainer.setOnClickListener(this);
                        alarmDrugUseCount++;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (alarmDrugUseCount > 0) {
            mLayoutDrugUseAlarm.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still reserves the section's space.
            mLayoutDrugUseAlarm.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The annotation binds only the two buttons. The other cases come from views that use this
     * activity as their listener, such as the rows, and super.onClick runs before the switch.
     */
    @Click({R.id.effectBtn_add_drug_record, R.id.effectBtn_drug_use_remind_manager})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.effectBtn_add_drug_record:
                RcdDrugUseActivity_.intent(activity).start();
                break;
            case R.id.effectBtn_drug_use_remind_manager:
                DrugUseRemindListActivity_.intent(activity).start();
                break;
            case R.id.ll_nav_right:
                // Opens all records, filtered to both the drug and the insulin record types.
                AllRecordActivity_.intent(activity).mRecordType(new int[]{RecordType.DRUG.intVal(), RecordType.INSULIN.intVal()}).start();
                break;
            case R.id.itemLayout_drug_alarm:
                RcdDrugUseActivity_.intent(activity).mCurrentChooseDrug((Drug) v.getTag()).mRmdUUID(v.getTag(R.id.tag_obj1).toString())
                        .mDrugUseMomentAlarmContent((DrugUseMomentAlarmContent) CommonUtility.UIUtility.getObjFromView(v)).start();
                break;
            case R.id.itemLayout_drug_record:
                RcdDrugUseActivity_.intent(activity).mRcd((Rcd) v.getTag()).start();
                break;
        }
    }

    /**
     * Only events tagged with the drug type refresh the screen. Both lists are rebuilt because a
     * new record can settle a pending dose.
     */
    public void onEventMainThread(EventTypeRecord eventTypeRecord) {
        if (eventTypeRecord.getTag() == RecordType.DRUG.intVal()) {
            getDrugUseRecord();
            getDrugUseAlarm();
        }
    }

    /**
     * A reminder change affects only the pending dose rows, so the record list is left as it is.
     */
    public void onEventMainThread(EventTypeDrugRemind eventTypeDrugRemind) {
        getDrugUseAlarm();
    }
}
