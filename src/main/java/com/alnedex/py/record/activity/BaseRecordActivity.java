/*
 * Base screen for creating, editing and deleting one Rcd record, with each subclass setting the
 * record type through getRecordType. initData decides between edit and create by whether an Rcd
 * extra arrived, seeds the time and wires the click handlers. Both the save button (through
 * updateData) and a confirmed delete end in upload2Server. That method writes the record locally
 * and reports success or failure on the UI thread. It then either syncs to the server before
 * posting an EventTypeRecord on the EventBus, or posts the event at once when offline.
 */
package com.alnedex.py.record.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.MedicineType;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;
import com.alnedex.pd.sync.IntentServiceResultReceiver;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * Implements the wheel listener so the time picker opened from the action-time row calls back into
 * onValueSelected.
 */
@EActivity
public abstract class BaseRecordActivity extends PYBaseActivity implements ThreeWheelView.OnWheelValueSelectedListener{

	/**
	 * True when an existing Rcd was passed in, so the screen edits it; it picks the edit or add
	 * report codes and is passed to getOperateType together with the deleted flag.
	 */
	public boolean isUpdate;

	/**
	 * Situation code, compared against "1" to "9" in setBloodActionInfoParam2; blood-record
	 * reports need it to be non-null.
	 */
	@Extra
	public String mSituation;

	/**
	 * Record being edited; initData replaces a null one with a new Rcd, so code that runs after
	 * initData always has an object.
	 */
	@Extra
	public Rcd mRcd;

	@ViewById
	public ItemLayout mItemLayoutActionTime;

	/** 备注 */
	@ViewById
	public InnerScrollEditText mInnerEditText;

	@ViewById
	public View mBtnDelete;

	@Bean
	public RecordUtility mRecordUtility;

	/**
	 * Time chosen for the record, seeded in initData and replaced whenever the time wheel returns
	 * a value; it also seeds the wheel when it opens.
	 */
	public DateTime mDateTime;

	/**
	 * Set only in initData from the application's DAO session, so initData must run before any
	 * save or delete.
	 */
	public RcdDao mRcdDao;

	@Bean
	public SyncService mSyncService;

	/**
	 * 获取record type
	 */
	public abstract int getRecordType();

	/**
	 * Puts the save label on the right of the action bar; clicks there reach onClick as
	 * ll_nav_right and start updateData.
	 */
	public void initHeadView() {
		initActionBar();
		mActionBar.setTextNavRight("保存");
	}

	/**
	 * Must run before the other methods here, since it sets isUpdate, mRcdDao, mDateTime and a
	 * non-null mRcd. Views missing from a subclass layout are null and are skipped.
	 */
	public void initData() {
		isUpdate = !CommonUtility.Utility.isNull(mRcd);
		initHeadView();
		mRcdDao = mApplication.getDaoSession().getRcdDao();
		if (isUpdate) {
			// action_time is held as epoch milliseconds in a string.
			mDateTime = new DateTime(Long.parseLong(mRcd.getAction_time()));
			if (!CommonUtility.Utility.isNull(mInnerEditText)) mInnerEditText.setContent(mRcd.getNotes());
		} else {
			DateTime temp = DateTime.now();
			// Takes the date from the application's current date and the clock time from now, with
			// seconds and millis zeroed; for example, at 14:37:52 the time becomes 14:37:00 on
			// that date.
			mDateTime = mApplication.getCurrentDateTime().withTime(temp.getHourOfDay(), temp.getMinuteOfHour(), 0, 0);
			mRcd = new Rcd();
		}
		// 删除
		if (mBtnDelete != null) {
			// Delete stays hidden for new records, so the delete path always runs with isUpdate
			// true.
			if (isUpdate) {
				mBtnDelete.setVisibility(View.VISIBLE);
				mBtnDelete.setOnClickListener(this);
			}
		}
		if (mItemLayoutActionTime != null) {
			mItemLayoutActionTime.setOnClickListener(this);
		}

		// 常用语
		View mLayoutOftenStatement = findViewById(R.id.mLayoutOftenStatement);
		if (!CommonUtility.Utility.isNull(mLayoutOftenStatement)) mLayoutOftenStatement.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// Superclass handling runs first for every click, then the cases below; the keyboard is
		// hidden after any of them.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_nav_right:
				updateData();
				break;
			case R.id.mBtnDelete:
				// 删除
				final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确认删除当前记录吗？");
				if(!CommonUtility.Utility.isNull(mRcd)){
					// Stamped as soon as the dialog opens, before the user confirms.
					mRcd.setLastModifyTime(CommonUtility.CalendarUtility.getCurrentWithoutMill());
				}
				dialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View btnView) {
						// Deleted "0" is the opposite of the "1" that updateData sets on save, and
						// state "2" is set on both paths; getOperateType receives this flag
						// together with isUpdate.
						mRcd.setDeleted("0");
						mRcd.setState("2");
						upload2Server();
						dialog.dismiss();
					}
				});
				break;
			case R.id.mItemLayoutActionTime:
				// 时间
				mWheelViewUtility.showDateNotAllowFuture(activity, "选择记录时间", mItemLayoutActionTime.getTextRight2(), ":", mDateTime, this);
				break;
		}
		CommonUtility.UIUtility.hideKeyboard(activity);
	}

	public void upload2Server() {
		if (CommonUtility.Utility.isNull(mRcd)) return;
		// A UUID is created on the first save so the row can be found again by uuid in the sync
		// callback.
		if (CommonUtility.Utility.isNull(mRcd.getUuid())) mRcd.setUuid(UUID.randomUUID().toString());
		// Computed once before the write, so the same type drives the toast, the report and the
		// event.
		final EventTypeRecord.OperateType operateType = EventTypeRecord.getOperateType(isUpdate, mRcd.getDeleted());
		boolean saved = false;
		try {
			// insertOrReplace returns the row id, and only a positive id counts as saved. An
			// exception from the write goes to the failure callback; one after the save is only
			// printed.
			if (mRcdDao.insertOrReplace(mRcd) > 0) {
				saved = true;
				onOperateSuccess(operateType);
				// Success is reported and the activity finished before syncing, so the EventBus
				// event reaches listeners only after the server round-trip; offline, it is posted
				// at once with the in-memory record.
				if (mNetManager.checkNetwork()) {
					mSyncService.uploadLocalRecord2Server(new IntentServiceResultReceiver.Receiver() {
						@Override
						public void onReceiveResult(int resultCode, Bundle resultData) {
							// Re-reads the row by uuid so the event carries the stored copy after
							// sync rather than the in-memory object; if no row matches, unique()
							// gives null.
							mRcd = mRcdDao.queryBuilder().where(RcdDao.Properties.Uuid.eq(mRcd.getUuid())).unique();
							sendRecordEvent(mRcd, operateType);
						}
					});
				}else{
					sendRecordEvent(mRcd, operateType);
				}
			} else {
				onOperateFailed(operateType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!saved) onOperateFailed(operateType);
		}
	}

	/**
	 * Tags the event with this screen's record type so listeners can tell record kinds apart.
	 */
	public void sendRecordEvent(Rcd rcd, EventTypeRecord.OperateType operateType){
		EventTypeRecord event = new EventTypeRecord();
		event.setTag(getRecordType());
		event.setOperateType(operateType);
		event.setObject(rcd);
		EventBus.getDefault().post(event);
	}

	/**
	 * Closes the screen after any successful add, edit or delete; tips is the verb placed into the
	 * message.
	 */
	public void onSaveSuccess(String tips) {
		CommonUtility.UIUtility.toast(activity, String.format("记录%s成功", tips));
		finish();
	}

	@UiThread
	public void onOperateSuccess(EventTypeRecord.OperateType operateType) {
		String tip = "添加";
		if (operateType == EventTypeRecord.OperateType.DELETE){
			tip = "删除";
			onReportDeleteSuccess();
		}else{
			if (operateType == EventTypeRecord.OperateType.UPDATE) tip = "修改";
			onReportSaveOrUpdate();
		}

		onSaveSuccess(tip);
	}

	@UiThread
	public void onOperateFailed(EventTypeRecord.OperateType operateType) {
		String tip = "添加";
		if (operateType == EventTypeRecord.OperateType.DELETE) tip = "删除";
		else if (operateType == EventTypeRecord.OperateType.UPDATE) tip = "修改";
		onSaveFailed(tip);
	}

	/**
	 * Shared by every report call. Fields set by an earlier call, such as param1 or param2, are
	 * only cleared when a drug or insulin report replaces the object.
	 */
	ActionInfo mActionInfo = new ActionInfo();
	/**
	 * Sets page, module and action code from the record type and isUpdate, then sends mActionInfo.
	 * For example, a new blood record with situation "3" sends page 10078, module 1001, code 2 and
	 * param2 "beforeLunch". A type with no branch sends whatever mActionInfo last held.
	 */
	public  void onReportSaveOrUpdate(){
		int mRecordtype = getRecordType();
		if (isUpdate) {
			if (mRecordtype == RecordType.BLOOD.intVal()) {
				mActionInfo.pageId = "10078";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 27;
				mActionInfo.param1= "manual";
				BloodSugarContent bContent = mRcd.getContent(BloodSugarContent.class);
				// Blood content must carry a non-null device_type; any value other than "1" keeps
				// param1 as "manual".
				if(bContent.device_type.equals("1")){
					mActionInfo.param1 = "yuyue780blue";
				}
				setBloodActionInfoParam2();
			}else if (mRecordtype == RecordType.MEAL.intVal()) {
				mActionInfo.pageId = "10083";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 28;
				setFoodActionParam1();
			}else if (mRecordtype == RecordType.EXERCISE.intVal()) {
				mActionInfo.pageId = "10079";
				mActionInfo.moduleId = "1001";
				mActionInfo.param1 = "manual";
				mActionInfo.action_code = 29;
			}else if (mRecordtype == RecordType.DRUG.intVal()) {
				// Drug and insulin replace the shared mActionInfo with their own, which is sent at
				// the end.
				mActionInfo = new ActionInfo("10085", "1001", 276);
				setDrugActionParam1();
			}else if (mRecordtype == RecordType.INSULIN.intVal()) {
				mActionInfo = new ActionInfo("10084", "1001", 276);
			}else if (mRecordtype == RecordType.BLDPRESSURE.intVal()) {
				mActionInfo.pageId = "10080";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 31;
			}else if (mRecordtype == RecordType.HBA.intVal()) {
				mActionInfo.pageId = "10089";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 33;
			}else if (mRecordtype == RecordType.EXAM.intVal()) {
				mActionInfo.pageId = "10088";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 32;
			}
		} else {
			if (mRecordtype == RecordType.BLOOD.intVal()) {
				mActionInfo.pageId = "10078";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 2;
				mActionInfo.param1= "manual";
				BloodSugarContent bContent = mRcd.getContent(BloodSugarContent.class);
				if(bContent.device_type.equals("1")){
					mActionInfo.param1 = "yuyue780blue";
				}
				setBloodActionInfoParam2();
			}else if (mRecordtype == RecordType.MEAL.intVal()) {
				mActionInfo.pageId = "10083";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 3;
				setFoodActionParam1();
			}else if (mRecordtype == RecordType.EXERCISE.intVal()) {
				mActionInfo.pageId = "10079";
				mActionInfo.moduleId = "1001";
				mActionInfo.param1 = "manual";
				mActionInfo.action_code = 4;
			}else if (mRecordtype == RecordType.DRUG.intVal()) {
				mActionInfo = new ActionInfo("10085", "1001", 258);
				setDrugActionParam1();
			}else if (mRecordtype == RecordType.INSULIN.intVal()) {
				mActionInfo = new ActionInfo("10084", "1001", 257);
			}else if (mRecordtype == RecordType.BLDPRESSURE.intVal()) {
				mActionInfo.pageId = "10080";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 6;
			}else if (mRecordtype == RecordType.HBA.intVal()) {
				mActionInfo.pageId = "10089";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 8;
			}else if (mRecordtype == RecordType.EXAM.intVal()) {
				mActionInfo.pageId = "10088";
				mActionInfo.moduleId = "1001";
				mActionInfo.action_code = 7;
			}
		}
		PYApplication.mReport.saveOnClick(this, mActionInfo);
	}

	/**
	 * Uses the same pages and fields as onReportSaveOrUpdate but with delete codes; for example,
	 * deleting an exercise record sends page 10079, code 22 and param1 "manual".
	 */
	public  void onReportDeleteSuccess(){
		int mRecordtype = getRecordType();
		if (mRecordtype == RecordType.BLOOD.intVal()) {
			mActionInfo.pageId = "10078";
			mActionInfo.moduleId = "1001";
			mActionInfo.action_code = 20;
			mActionInfo.param1= "manual";
			BloodSugarContent bContent = mRcd.getContent(BloodSugarContent.class);
			if(bContent.device_type.equals("1")){
				mActionInfo.param1 = "yuyue780blue";
			}
			setBloodActionInfoParam2();
		}else if (mRecordtype == RecordType.MEAL.intVal()) {
			mActionInfo.pageId = "10083";
			mActionInfo.moduleId = "1001";
			mActionInfo.action_code = 21;
			setFoodActionParam1();
		}else if (mRecordtype == RecordType.EXERCISE.intVal()) {
			mActionInfo.pageId = "10079";
			mActionInfo.moduleId = "1001";
			mActionInfo.param1 = "manual";
			mActionInfo.action_code = 22;
		}else if (mRecordtype == RecordType.DRUG.intVal()) {
			mActionInfo = new ActionInfo("10085", "1001", 275);
			setDrugActionParam1();
		}else if (mRecordtype == RecordType.INSULIN.intVal()) {
			mActionInfo = new ActionInfo("10084", "1001", 275);
		}else if (mRecordtype == RecordType.BLDPRESSURE.intVal()) {
			mActionInfo.pageId = "10080";
			mActionInfo.moduleId = "1001";
			mActionInfo.action_code = 24;
		}else if (mRecordtype == RecordType.HBA.intVal()) {
			mActionInfo.pageId = "10089";
			mActionInfo.moduleId = "1001";
			mActionInfo.action_code = 26;
		}else if (mRecordtype == RecordType.EXAM.intVal()) {
			mActionInfo.pageId = "10088";
			mActionInfo.moduleId = "1001";
			mActionInfo.action_code = 25;
		}
		PYApplication.mReport.saveOnClick(this, mActionInfo);
	}

	public void onSaveFailed(String tips) {
		CommonUtility.UIUtility.toast(activity, String.format("记录%s失败", tips));
	}

	public void updateData() {
		// Checks the time stored in mRcd, not mDateTime, so action_time must already hold a
		// number; a negative value means no time was picked. Only the drug-and-insulin screen may
		// save a future time.
		if (Long.parseLong(mRcd.getAction_time()) < 0) {
			CommonUtility.DialogUtility.tip(activity, "请选择测量时间");
			return;
		} else if (!(activity instanceof RcdDrugUseAndInsulinActivity) && Long.parseLong(mRcd.getAction_time()) > System.currentTimeMillis()) {
			CommonUtility.DialogUtility.tip(activity, "不能选择未来的时间");
			return;
		}

		CommonUtility.UIUtility.hideKeyboard(mInnerEditText);

		// Only a new record gets its creation time and owner here; an edit keeps its own, except
		// that an empty creation time is filled just below.
		if (!isUpdate) {
			mRcd.setCreateTime(System.currentTimeMillis() + "");
			mRcd.setUserId(mPatient.getUserIdStr());
		}

		if (TextUtils.isEmpty(mRcd.getCreate_time())) mRcd.setCreateTime(System.currentTimeMillis() + "");

		// Deleted "1" is set on every save, so saving never leaves the delete flag from an earlier
		// delete; the type comes from the subclass.
		mRcd.setDeleted("1");
		mRcd.setState("2");
		mRcd.setType(getRecordType() + "");
		if (!CommonUtility.Utility.isNull(mInnerEditText)) mRcd.setNotes(mInnerEditText.getContent());
		// Every save, of a new record or an edit, is modified now.
		mRcd.setLastModifyTime(CommonUtility.CalendarUtility.getCurrentWithoutMill());
		upload2Server();
	}

	/**
	 * 常用语
	 *
	 * @param result
	 * @param phrases
	 */
	@OnActivityResult(10)
	public void onResult(int result, @OnActivityResult.Extra("identity_key") String phrases) {
		// Only a non-null phrase from the request-code-10 result reaches onPhrases; the result
		// code is not checked.
		if (!CommonUtility.Utility.isNull(phrases)) {
			onPhrases(phrases);
		}
	}

	/**
	 * Hook for subclasses to take a chosen phrase; it does nothing here.
	 */
	public void onPhrases(String phrases) {}

	@Override
	public void onValueSelected(TextView targetTextView, Object... value) {
		// 修改时间控件
		mItemLayoutActionTime.getTextRight1().setText(value[0] + "");
		// value[0] is the date text, and value[1] and value[2] are the two time parts joined by a
		// colon. mDateTime is then parsed back from both texts joined by a space, which keeps the
		// labels and mDateTime in step.
		targetTextView.setText(CommonUtility.formatString(value[1], ":", value[2]));
		mDateTime = new DateTime(CommonUtility.CalendarUtility.getLongTimeMillis(CommonUtility.formatString(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextRight1()), " ",
				CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextRight2()))));
	}
	/**
	 * Maps situation codes "1" to "9" to a time-of-day label; any other code leaves param2 as an
	 * earlier report set it.
	 */
	private  void setBloodActionInfoParam2(){
		if(mSituation.equals("1")){
			mActionInfo.param2 = "beforeBreakfast";
		}else if(mSituation.equals("2")){
			mActionInfo.param2 = "afterBreakfast";
		}else if(mSituation.equals("3")){
			mActionInfo.param2 = "beforeLunch";
		}else if(mSituation.equals("4")){
			mActionInfo.param2 = "afterLunch";
		}else if(mSituation.equals("5")){
			mActionInfo.param2 = "beforeDinner";
		}else if(mSituation.equals("6")){
			mActionInfo.param2 = "afterDinner";
		}else if(mSituation.equals("7")){
			mActionInfo.param2 = "beforeSleep";
		}else if(mSituation.equals("8")){
			mActionInfo.param2 = "randomRec";
		}else if(mSituation.equals("9")){
			mActionInfo.param2 = "am3Stub";
		}
	}
	/**
	 * Codes "1", "3" and "5" map to the three main meals and "2", "4" and "6" to additional meals;
	 * other codes leave param1 unchanged. meal_situation must be non-null.
	 */
	private void setFoodActionParam1(){
		FoodContent content = mRcd.getContent(FoodContent.class);
		if(content.meal_situation.equals("1")){
			mActionInfo.param1 = "breakfast";
		}
		if(content.meal_situation.equals("3")){
			mActionInfo.param1 = "lunch";
		}
		if(content.meal_situation.equals("5")){
			mActionInfo.param1 = "dinner";
		}
		if(content.meal_situation.equals("2")||content.meal_situation.equals("4")||content.meal_situation.equals("6")){
			mActionInfo.param1 = "addition";
		}
	}
	/**
	 * Classifies by the first drug in the record only, which must exist in the medicine table. A
	 * null category returns with param1 unset. The lists are checked in order, so a category found
	 * in more than one list takes the first label.
	 */
	private void setDrugActionParam1(){
		TempDrugAlarmContent content = mRcd.getContent(TempDrugAlarmContent.class);
		MedicineDao medDao = mApplication.getDaoSession().getMedicineDao();
		Medicine med = medDao.queryBuilder().where(MedicineDao.Properties.Id.eq(content.drugs.get(0).drug_id)).unique();
		Integer categoryObj = med.getCategory();
		if (categoryObj == null) return;
		if(MedicineType.isContainer(MedicineType.getInsulinMedicineTypeList(activity),categoryObj)){
			mActionInfo.param1 = "insulin";
		}else if(MedicineType.isContainer(MedicineType.getHypoglycemicMedicineTypeList(activity),categoryObj)){
			mActionInfo.param1 = "sugarlower";
		}else if(MedicineType.isContainer(MedicineType.getStepDownMedicineTypeList(activity),categoryObj)){
			mActionInfo.param1 = "pressrelower";
		}else if(MedicineType.isContainer(MedicineType.getLipidMedicineTypeList(activity),categoryObj)){
			mActionInfo.param1 = "lipidlower";
		}
	}
}
