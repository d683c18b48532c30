/*
 * Base screen for adding, editing or deleting one Rcd record. initData picks edit or new mode from
 * whether an Rcd extra was passed, and sets the starting time. onClick handles the time row, the
 * save button and the delete button. Save and delete both stamp fields on mRcd and call
 * upload2Server, which runs on a background thread: it writes the row locally, posts an
 * EventTypeRecord, and uploads when the device is online and logged in. The outcome returns on the
 * UI thread through onOperateSuccess or onOperateFailed, which send a report and call hooks that
 * subclasses can override.
 */
package com.evdetec.patient.record;

import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.record.drug.record.activity.RcdDrugUseActivity_;
import com.evdetec.patient.record.drug.remind.content.TempDrugAlarmContent;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.record.utility.RecordUtility;
import com.evdetec.patient.sync.service.SyncService;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.DrugDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.UUID;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * 项目名称：com.evdetec.patient<br>
 * 类描述：记录Activity基类
 */
@EActivity
public class BaseRecordActivity extends WBaseActivity implements ThreeWheelView.OnWheelValueSelectedListener {

    /**
     * Its second right-hand text view is the target that the time wheel writes into through
     * onValueSelected.
     */
    @ViewById(R.id.itemLayout_action_time)
    public ItemLayout        mItemLayoutActionTime;

    /**
     * A subclass layout may not have this view, so reading and writing the notes checks it for
     * null first.
     */
    @ViewById(R.id.innerEditText)
    public InnerScrollEditText mEditRemark;

    /**
     * Made visible only for an existing record; onReportSaveOrUpdate uses its visibility to choose
     * between the new-record and edit report codes.
     */
    @ViewById(R.id.btn_delete)
    public View              mBtnDelete;
    /**
     * Record passed in the intent; null means a new record. The save path dereferences it, so a
     * new-record screen has to assign one before saving.
     */
    @Extra
    public Rcd  mRcd;
    /**
     * Nav bar title; blood sugar reports also match it against fixed period labels to choose
     * param2.
     */
    @Extra
    public String     mTitle;

    /**
     * Fixed in initData from whether mRcd was passed; chooses the add or modify wording and
     * whether create time and user id are set.
     */
    public boolean    isUpdate;

    /**
     * RecordType int value, expected to be set by the subclass; stored on the record and used to
     * choose the report action codes.
     */
    public int        mRecordType;
    /**
     * Single report payload; the onReport methods fill its fields and hand it to
     * WApplication.mReport.
     */
    ActionInfo        mActionInfo  = new ActionInfo();
    /**
     * Record time used by the time wheel: the record's action_time when editing, otherwise the
     * app's current day at the present clock minute.
     */
    public DateTime          mDateTime;

    @Bean
    public RecordUtility mRecordUtility;
    @Bean
    public SyncService   mSyncService;

    /**
     * Assigned only in initData, so upload2Server depends on initData having run.
     */
    RcdDao  mRcdDao;

    /**
     * Has to run before any click, since mRcdDao, isUpdate and mDateTime are all set here.
     */
    public void initData() {
        initActionBar();
        mActionBar.setNavTitle(mTitle);
        mActionBar.setTextNavRight("保存");
        isUpdate = !CommonUtility.Utility.isNull(mRcd);
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        if (!CommonUtility.Utility.isNull(mRcd)) mBtnDelete.setVisibility(View.VISIBLE);
        if (isUpdate) {
            // action_time holds epoch milliseconds as a string; Long.parseLong throws if the text
            // is not numeric.
            mDateTime = new DateTime(Long.parseLong(mRcd.getAction_time()));
            if (!CommonUtility.Utility.isNull(mEditRemark)) mEditRemark.setContent(mRcd.getNotes());
        }
        else {
            DateTime tempDate = DateTime.now();
            // The date comes from the application's current date and the time from the wall clock,
            // with seconds and millis zeroed: at 14:37:52 the result is that day at 14:37:00.
            mDateTime = mApplication.getCurrentDateTime().withTime(tempDate.getHourOfDay(), tempDate.getMinuteOfHour(), 0, 0);
        }
    }

    @Click({R.id.itemLayout_action_time, R.id.ll_nav_right, R.id.btn_delete})
    @Override
    public void onClick(View v) {
        // Lets the parent class handle the click before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.itemLayout_action_time:
                // The picker does not allow future times; it gets this activity as listener so the
                // selection comes back through onValueSelected.
                mWheelViewUtility.showTimeNotAllowFuture(activity, "选择记录时间", mItemLayoutActionTime.getTextRight2(), ":", mDateTime, this);
                break;
            case R.id.ll_nav_right:
                // The drug-use screen skips this check. Every other screen rejects an action_time
                // later than now and returns before anything is written or uploaded.
                if (activity instanceof RcdDrugUseActivity_ == false) {
                    if (Long.parseLong(mRcd.getAction_time()) > System.currentTimeMillis()) {
                        CommonUtility.DialogUtility.tip(activity, "不能选择未来的时间");
                        return;
                    }
                }

                CommonUtility.UIUtility.hideKeyboard(mEditRemark);
                // Only new records get a create time and user id; edits keep the values already
                // stored.
                if (!isUpdate) {
                    mRcd.setCreate_time(System.currentTimeMillis() + "");
                    mRcd.setUser_id(mPatient.getUserIdStr());
                }
                // Deleted "1" marks a kept record and "0" a deleted one; onOperateSuccess and
                // onOperateFailed branch on this value.
                mRcd.setDeleted("1");
                mRcd.setState("2");
                // The numeric type is stored as text, for example 3 becomes "3".
                mRcd.setType(mRecordType + "");
                if (!CommonUtility.Utility.isNull(mEditRemark)) mRcd.setNotes(mEditRemark.getContent());
                mRcd.setLast_modify_time(CommonUtility.CalendarUtility.getCurrentWithoutMill());
                // Returns at once; the write happens on a background thread.
                upload2Server();
                break;
            case R.id.btn_delete:
                // Nothing is deleted until the user confirms in the dialog listener below.
                final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确认删除当前记录吗？");
                // The modify time is set when the dialog opens, before the user confirms.
                if (!CommonUtility.Utility.isNull(mRcd)) mRcd.setLast_modify_time(CommonUtility.CalendarUtility.getCurrentWithoutMill());
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is rewritten with deleted "0" through the same insertOrReplace
                        // path; it is not removed from the table.
                        mRcd.setDeleted("0");
                        mRcd.setState("2");
                        upload2Server();
                        dialog.dismiss();
                    }
                });
                break;
        }
        // Runs after every case except the future-time rejection, which returns early.
        CommonUtility.UIUtility.hideKeyboard(activity);
    }

    /**
     * Runs on a background thread. A positive row id from insertOrReplace counts as a successful
     * local save; the server upload is tried only after that.
     */
    @Background
    public void upload2Server() {
        if (!CommonUtility.Utility.isNull(mRcd)) {
            // A record without a uuid gets a random one before its first write, so the row always
            // has one when stored.
            if (CommonUtility.Utility.isNull(mRcd.getUuid())) mRcd.setUuid(UUID.randomUUID().toString());
            boolean saved = false;
            try {
                if (mRcdDao.insertOrReplace(mRcd) > 0) {
                    saved = true;
                    // Posted to the UI thread, so it can finish the activity while the upload
                    // below is still running.
                    onOperateSuccess();
                    EventTypeRecord event = new EventTypeRecord();
                    event.setTag(mRecordType);
                    event.setObject(mRcd);
                    // The event carries the record type as its tag and the saved record as its
                    // object.
                    EventBus.getDefault().post(event);
                    // When offline or logged out the record stays only in the local table.
                    if (mNetManager.checkNetwork() && mUserUtility.isLogin()) {
                        boolean result = mSyncService.uploadLocalRecord2Server();
                        // Only a successful upload posts the score-update event; a failure is just
                        // logged.
                        if (result) {
                            EventBus.getDefault().post(new EventTypeUpdateScore());
                            CommonUtility.DebugLog.log("upload rcd success");
                        }
                        else CommonUtility.DebugLog.log("upload rcd failed");
                    }
                }
                else {
                    onOperateFailed();
                }
            } catch (Exception e) {
                // An exception from the write goes to the failure callback. One from the upload,
                // after the local save succeeded, is only printed.
                e.printStackTrace();
                if (!saved) onOperateFailed();
            }
        }
    }

    /**
     * Runs on the UI thread. A delete sends its report before onDeleteSuccess, which may finish
     * the screen. A save calls onSaveSuccess first and reports afterwards. The word passed to the
     * toast is add, modify or delete.
     */
    @UiThread
    public void onOperateSuccess() {
        String tip = "添加";
        if ("0".equals(mRcd.getDeleted())) {
            tip = "删除";
            onReportDeleteSuccess();
            onDeleteSuccess(tip);
        }
        else {
            if (isUpdate) tip = "修改";
            onSaveSuccess(tip);
            onReportSaveOrUpdate();
            CommonUtility.DebugLog.log("保存或修改");
        }
    }

    /**
     * Calls the subclass failure hook, then shows a failure toast with the add, modify or delete
     * word.
     */
    @UiThread
    public void onOperateFailed() {
        String tip = "添加";
        if ("0".equals(mRcd.getDeleted())) {
            tip = "删除";
            onDeleteFailed();
        }
        else {
            if (isUpdate) tip = "修改";
            onSaveFailed();
        }
        CommonUtility.UIUtility.toast(activity, String.format(Locale.getDefault(), "记录%s失败", tip));
    }

    /**
     * The delete button hidden means a new record and uses the first set of codes; shown means an
     * edit and uses the second. For example, a new blood sugar record sends code 2 and an edited
     * one sends 27. A type that matches none of the blocks leaves action_code unchanged.
     */
    public void onReportSaveOrUpdate() {
        if (mBtnDelete.isShown() == false) {
            if (mRecordType == RecordType.BLOOD.intVal()) {
                mActionInfo.action_code = 2;
                mActionInfo.param1 = "manual";
                BloodSugarContent bloodSugarContent = mRcd.getContent(BloodSugarContent.class);
                // param1 is "manual" unless the content's device_type is "1", which sets a device
                // tag instead.
                if (bloodSugarContent.device_type.equals("1")) mActionInfo.param1 = "yuyue780blue";
                setBloodActionInfoParam2();

            }
            if (mRecordType == RecordType.MEAL.intVal()) {
                mActionInfo.action_code = 3;
                setFoodActionParam1();

            }
            if (mRecordType == RecordType.EXERCISE.intVal()) {
                mActionInfo.param1 = "manual";
                mActionInfo.action_code = 4;

            }
            if (mRecordType == RecordType.DRUG.intVal()) {
                mActionInfo.action_code = 5;
                setDrugActionParam1();

            }
            if (mRecordType == RecordType.BLDPRESSURE.intVal()) {
                mActionInfo.action_code = 6;

            }
            if (mRecordType == RecordType.HBA.intVal()) {
                mActionInfo.action_code = 8;

            }
            if (mRecordType == RecordType.EXAM.intVal()) {
                mActionInfo.action_code = 7;

            }
        }
        else {
            if (mRecordType == RecordType.BLOOD.intVal()) {
                mActionInfo.action_code = 27;
                mActionInfo.param1 = "manual";
                BloodSugarContent bloodSugarContent = mRcd.getContent(BloodSugarContent.class);
                if (bloodSugarContent.device_type.equals("1")) mActionInfo.param1 = "yuyue780blue";
                setBloodActionInfoParam2();
            }
            if (mRecordType == RecordType.MEAL.intVal()) {
                mActionInfo.action_code = 28;
                setFoodActionParam1();

            }
            if (mRecordType == RecordType.EXERCISE.intVal()) {
                mActionInfo.param1 = "manual";
                mActionInfo.action_code = 29;

            }
            if (mRecordType == RecordType.DRUG.intVal()) {
                mActionInfo.action_code = 30;
                setDrugActionParam1();

            }
            if (mRecordType == RecordType.BLDPRESSURE.intVal()) {
                mActionInfo.action_code = 31;

            }
            if (mRecordType == RecordType.HBA.intVal()) {
                mActionInfo.action_code = 33;

            }
            if (mRecordType == RecordType.EXAM.intVal()) {
                mActionInfo.action_code = 32;

            }

        }

        // Sends whatever fields are currently set on mActionInfo.
        WApplication.mReport.saveOnClick(this, mActionInfo);

    }

    /**
     * Same per-type pattern as onReportSaveOrUpdate, using the delete codes; for example a meal
     * deletion sends code 21 with param1 taken from the meal situation.
     */
    public void onReportDeleteSuccess() {
        if (mRecordType == RecordType.BLOOD.intVal()) {
            mActionInfo.action_code = 20;
            mActionInfo.param1 = "manual";
            BloodSugarContent bloodSugarContent = mRcd.getContent(BloodSugarContent.class);
            if (bloodSugarContent.device_type.equals("1")) mActionInfo.param1 = "yuyue780blue";
            setBloodActionInfoParam2();
        }
        if (mRecordType == RecordType.MEAL.intVal()) {
            mActionInfo.action_code = 21;
            setFoodActionParam1();
        }
        if (mRecordType == RecordType.EXERCISE.intVal()) {
            mActionInfo.param1 = "manual";
            mActionInfo.action_code = 22;
        }
        if (mRecordType == RecordType.DRUG.intVal()) {
            mActionInfo.action_code = 23;
            setDrugActionParam1();
        }
        if (mRecordType == RecordType.BLDPRESSURE.intVal()) {
            mActionInfo.action_code = 24;
        }
        if (mRecordType == RecordType.HBA.intVal()) {
            mActionInfo.action_code = 26;
        }
        if (mRecordType == RecordType.EXAM.intVal()) {
            mActionInfo.action_code = 25;
        }
        WApplication.mReport.saveOnClick(this, mActionInfo);
    }

    /**
     * Default hook: shows a success toast with the given word and closes the screen.
     */
    public void onSaveSuccess(String tip) {
        CommonUtility.UIUtility.toast(activity, String.format(Locale.getDefault(), "记录%s成功", tip));
        finish();
    }

    /**
     * Empty hook, run before the failure toast.
     */
    public void onSaveFailed() {

    }

    public void onDeleteSuccess(String tip) {
        CommonUtility.UIUtility.toast(activity, String.format(Locale.getDefault(), "记录%s成功", tip));
        finish();
    }

    /**
     * Empty hook, run before the failure toast when a delete fails.
     */
    public void onDeleteFailed() {

    }

    /**
     * Handles request code 10. The string extra under "identity_key" goes to onPhrases, and
     * resultCode is ignored.
     */
    @OnActivityResult(10)
    public void onResult(int resultCode, @OnActivityResult.Extra("identity_key") final String phrases) {
        if (!CommonUtility.Utility.isNull(phrases)) onPhrases(phrases);
    }

    public void onPhrases(String phrases) {

    }

    /**
     * Joins the first two selected values with a colon, so 8 and 30 give "8:30".
     */
    @Override
    public void onValueSelected(TextView targetTextView, Object... value) {
        targetTextView.setText(value[0] + ":" + value[1]);
    }

    /**
     * Maps each fixed period title to an English tag in param2; any other title leaves param2
     * unchanged.
     */
    private void setBloodActionInfoParam2() {
        if (mTitle.equals("早餐前")) {
            mActionInfo.param2 = "beforeBreakfast";

        }
        else if (mTitle.equals("早餐后")) mActionInfo.param2 = "afterBreakfast";
        else if (mTitle.equals("午餐前")) mActionInfo.param2 = "beforeLunch";
        else if (mTitle.equals("午餐后")) mActionInfo.param2 = "afterLunch";
        else if (mTitle.equals("晚餐前")) mActionInfo.param2 = "beforeDinner";
        else if (mTitle.equals("晚餐后")) mActionInfo.param2 = "afterDinner";
        else if (mTitle.equals("睡前")) mActionInfo.param2 = "beforeSleep";
        else if (mTitle.equals("随机")) mActionInfo.param2 = "randomRec";
        else if (mTitle.equals("凌晨")) mActionInfo.param2 = "am3Stub";
    }

    private void setFoodActionParam1() {

        FoodContent foodContent = mRcd.getContent(FoodContent.class);
        // Meal situation "1", "3" or "5" gives breakfast, lunch or dinner; "2", "4" or "6" gives
        // addition; any other value leaves param1 unchanged.
        if (foodContent.meal_situation.equals("1")) mActionInfo.param1 = "breakfast";
        if (foodContent.meal_situation.equals("3")) mActionInfo.param1 = "lunch";
        if (foodContent.meal_situation.equals("5")) mActionInfo.param1 = "dinner";
        if (foodContent.meal_situation.equals("2") || foodContent.meal_situation.equals("4") || foodContent.meal_situation.equals("6"))
            mActionInfo.param1 = "addition";

    }

    /**
     * Only the record's first drug is looked up, by its drug_id. The drug's group id is parsed as
     * an int.
     */
    private void setDrugActionParam1() {
        TempDrugAlarmContent drugAlarmContent = mRcd.getContent(TempDrugAlarmContent.class);
        DrugDao drugDao = mApplication.getDaoSession().getDrugDao();
        Drug drug = drugDao.queryBuilder().where(DrugDao.Properties.Id.eq(drugAlarmContent.drugs.get(0).drug_id)).unique();

        // Groups 1, 10, 11 and 12 each set their own param1 tag; any other group leaves param1
        // unchanged.
        switch (Integer.parseInt(drug.getGroup_id())) {
            case 1:
                mActionInfo.param1 = "sugarlower";
                break;
            case 10:
                mActionInfo.param1 = "insulin";
                break;
            case 11:
                mActionInfo.param1 = "pressrelower";
                break;
            case 12:
                mActionInfo.param1 = "lipidlower";
                break;
        }

    }

}
