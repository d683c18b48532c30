/*
 * Screen for adding or editing one drug-use record: the user picks a drug, enters a dose and a
 * time, and saving fills the record and updates the per-user commonly used drug table. initData
 * sets the screen up once views are bound, in update mode (isUpdate with mRcd), reminder mode
 * (both mCurrentChooseDrug and mDrugUseMomentAlarmContent passed in), or both at once. A drug
 * chosen on another screen arrives through onEvent and replaces mCurrentChooseDrug. The save
 * branch of onClick validates input, writes into mRcd and then falls through to the base class's
 * onClick. onSaveSuccess resets local drug reminders when the screen was opened from a reminder.
 */
package com.evdetec.patient.record.drug.record.activity;

import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.BaseRecordActivity;
import com.evdetec.patient.record.drug.remind.content.DrugUseMomentAlarmContent;
import com.evdetec.patient.utility.WAlarmUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.pd.db.entity.CommonlyUseDrug;
import com.alnedex.pd.db.entity.CommonlyUseDrugDao;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.DrugDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.drug.activity.DrugTypeActivity_;
import com.alnedex.pd.drug.event.EventTypeDrug;
import com.alnedex.pd.record.content.drug.DrugContent;
import com.alnedex.pd.record.content.drug.TempDrugContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 用药记录
 *
 */
@EActivity(R.layout.activity_rcd_drug_use)
public class RcdDrugUseActivity extends BaseRecordActivity {

    public static final int SUGARLOWER = 1;//降糖药
    public static final int INSULIN = 10;//胰岛素
    public static final int PRESSRELOWER = 11;//降压药
    public static final int LIPIDLOWER = 12;//降脂药
    /**
     * Dose string stored for drugs flagged isOther, whose dose row is hidden; initData keeps this
     * value out of the dose box, so an edited other-drug record shows an empty field rather than
     * -1.
     */
    public static final String OTHER_DRUG_DOSE = "-1";//其他药品，用药剂量缺省值

    @ViewById(R.id.itemLayout_drug)
    ItemLayout           mItemLayoutDrug;

    @ViewById(R.id.rl_drug_unit)
    View                 mLayoutDrugUnit;

    @ViewById(R.id.edit_drug_unit)
    EditText             mEditDrugUnit;

    @ViewById(R.id.text_drug_unit)
    TextView             mTextDrugUnit;

    @Bean
    WAlarmUtility        mAlarmUtility;                                    //提醒工具类

    /**
     * Only assigned in update mode, where it is used to look the stored drug up by id.
     */
    private DrugDao      mDrugDao;

    /**
     * Non-null only when the screen is opened from a drug reminder; its presence turns on reminder
     * mode in initData and the alarm reset in onSaveSuccess. Its moment must be hour and minute
     * joined by a colon, e.g. "08:30".
     */
    @Extra
    DrugUseMomentAlarmContent mDrugUseMomentAlarmContent;                 //药品提醒实体类

    /**
     * Drug the record is for; it can come in as an extra, be loaded from the database in update
     * mode, or be replaced by onEvent.
     */
    @Extra
    Drug                 mCurrentChooseDrug;
    /**
     * When non-empty it is copied into the saved record's reminder_uuid, and the action time
     * picker is not offered.
     */
    @Extra
    String               mRmdUUID;
    @Extra
    String               mRmdRemark;

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        mRecordType = RecordType.DRUG.intVal();
        mActionBar.setNavTitle("添加用药记录");
        mRecordType = RecordType.DRUG.intVal();

        //更新记录
        if (isUpdate) {
            // Reads the first entry of the stored drug list and fetches that drug by id; unique()
            // expects at most one matching row.
            mDrugDao = mApplication.getDaoSession().getDrugDao();
            TempDrugContent drugContent = mRcd.getContent(TempDrugContent.class);
            DrugContent content = drugContent.drugs.get(0);
            mCurrentChooseDrug = mDrugDao.queryBuilder().where(DrugDao.Properties.Id.eq(content.drug_id)).unique();
            mItemLayoutDrug.getTextLeft1().setText(mCurrentChooseDrug.getName());
            mTextDrugUnit.setText(mCurrentChooseDrug.getUnit());
            if (!OTHER_DRUG_DOSE.equals(content.drug_dose)) {
                mEditDrugUnit.setText(content.drug_dose);
            }
            mEditDrugUnit.setEnabled(true);
            CommonUtility.UIUtility.setEditTextSection2End(mEditDrugUnit);
            mItemLayoutDrug.getTextRight1().setText("更换药品");
        }

        //用药提醒
        if (!CommonUtility.Utility.isNull(mCurrentChooseDrug) && !CommonUtility.Utility.isNull(mDrugUseMomentAlarmContent)) {
            mItemLayoutDrug.getTextRight1().setText(null);
            mItemLayoutDrug.getTextLeft1().setText(new StringBuilder(mCurrentChooseDrug.getName()).append(" ").append(mCurrentChooseDrug.getShort_strength()));
            mEditDrugUnit.setText(mDrugUseMomentAlarmContent.drug_dose);
            mTextDrugUnit.setText(mCurrentChooseDrug.getUnit());
            mEditRemark.setContent(mRmdRemark);
            // Dose and remark become non-focusable, so they cannot be edited while a reminder is
            // confirmed; onEvent makes the dose box focusable again.
            setFocus(mEditDrugUnit, false);
            setFocus(mEditRemark.getmEditText(), false);
            mEditRemark.getmEditText().setHint("没有备注");
            String[] split = mDrugUseMomentAlarmContent.moment.split(":");
            // Today's date from the application clock with the reminder's hour and minute and zero
            // seconds: moment "08:30" gives 8 and 30, so 08:30:00.000 on the current day.
            mDateTime = mApplication.getCurrentDateTime().withTime(Integer.parseInt(split[0]), Integer.parseInt(split[1]), 0, 0);
            mActionBar.setTextNavRight("已完成");
            mItemLayoutActionTime.setBgColor(new int[]{Color.WHITE, Color.WHITE});
        }

        //其他药品时，隐藏药品剂量
        if (!CommonUtility.Utility.isNull(mCurrentChooseDrug) && mCurrentChooseDrug.isOther()) {
            mLayoutDrugUnit.setVisibility(View.GONE);
        }

        // These HH:mm and yyyy-MM-dd labels are joined back as "yyyy-MM-dd HH:mm" in onClick to
        // get the saved action time, so the two formats must stay in step.
        mItemLayoutActionTime.getTextLeft1().setText(mDateTime.toString("HH:mm"));
        mItemLayoutActionTime.getTextLeft2().setText(mDateTime.toString("yyyy-MM-dd"));
        mItemLayoutDrug.getTextRight1().setOnClickListener(this);
    }

    @AfterTextChange(R.id.edit_drug_unit)
    void onAfterTextChange(TextView textview, Editable editable) {
        CommonUtility.UIUtility.numLimit(editable, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_right:
                // Validation reads the drug label's text, not mCurrentChooseDrug itself.
                if (CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mItemLayoutDrug.getTextLeft1()))) {
                    CommonUtility.DialogUtility.tip(activity, "请选择药品");
                    return;
                }
                
                // -1 means no dose parsed yet; text that is not a number, such as "1.2.3", also
                // becomes -1 and then fails the range check.
                double drugDose = -1;
                String drugDoseStr = "";
                
				if (!mCurrentChooseDrug.isOther()) {
					drugDoseStr = CommonUtility.UIUtility.getText(mEditDrugUnit);
					if (CommonUtility.Utility.isNull(drugDoseStr)) {
						CommonUtility.DialogUtility.tip(activity, "请输入药品剂量");
						return;
					}
					try {
						drugDose = Double.parseDouble(drugDoseStr);
					} catch (NumberFormatException e) {
						drugDose = -1;
					}
					// Accepted doses lie in (0, 100]: 0 and 100.5 are rejected, 100 passes. The
					// stored dose is the text as typed, not the parsed double.
					if (drugDose <= 0 || drugDose > 100) {
						CommonUtility.DialogUtility.tip(activity, "请输入0-100以内的数字");
						return;
					}
				} else {
					//普通用药记录编辑其他药品是不显示剂量那个控件的，所以默认为-1
					drugDoseStr = OTHER_DRUG_DOSE;
				}
				
                // A new record gets a fresh Rcd; an update reuses mRcd, so fields not set below
                // keep their earlier values.
                if (!isUpdate) mRcd = new Rcd();
                DrugContent drugContent = mRcd.getContent(DrugContent.class);
                drugContent.drug_id = mCurrentChooseDrug.getId();
                drugContent.drug_dose = drugDoseStr;
                drugContent.drug_type = mCurrentChooseDrug.getType();

                // Content is saved as a one-element drug list, the same shape initData reads back
                // with drugs.get(0).
                TempDrugContent content = new TempDrugContent();
                content.drugs.add(drugContent);

                if (!CommonUtility.Utility.isNull(mRmdUUID)) mRcd.setReminder_uuid(mRmdUUID);
                mRcd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(content));
                // The date and time labels are joined with a space, converted to milliseconds and
                // stored as a decimal string.
                mRcd.setAction_time(CommonUtility.CalendarUtility.getLongTimeMillis(new StringBuilder(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextLeft2())).append(" ")
                        .append(CommonUtility.UIUtility.getText(mItemLayoutActionTime.getTextLeft1())).toString()) + "");
                
                // Updates the row matching this drug id and user id, or inserts one: a new row
                // gets is_del "1" and the current time, while for an existing row only the first
                // match has its modify time and user set again.
                CommonlyUseDrugDao dao = mApplication.getDaoSession().getCommonlyUseDrugDao();
                String user_id = mPatient.getUserIdStr();
                List<CommonlyUseDrug> list = dao.queryBuilder().where(CommonlyUseDrugDao.Properties.Id.eq(drugContent.drug_id), CommonlyUseDrugDao.Properties.User_id.eq(user_id)).list();
                if (list.size() == 0) {
                    CommonlyUseDrug commonDrug = new CommonlyUseDrug();
                    commonDrug.setId(drugContent.drug_id);
                    commonDrug.setIs_del("1");
                    commonDrug.setLast_modify_time(String.valueOf(System.currentTimeMillis()));
                    commonDrug.setUser_id(user_id);
                    dao.insert(commonDrug);
                } else {
                    CommonlyUseDrug commonDrug = list.get(0);
                    commonDrug.setLast_modify_time(String.valueOf(System.currentTimeMillis()));
                    commonDrug.setUser_id(user_id);
                    dao.update(commonDrug);
                }
                // Breaks rather than returns, so the base class's onClick still handles the save
                // button after the record is filled.
                break;

            case R.id.itemLayout_text_right_1:
                // The chosen drug comes back through onEvent, not as an activity result.
                DrugTypeActivity_.intent(activity).start();
                break;

            case R.id.itemLayout_action_time:
                // Returns so the base handler never sees this view; with a reminder UUID set,
                // tapping the time does nothing.
                if (CommonUtility.Utility.isNull(mRmdUUID)) mWheelViewUtility.showTime(activity, "选择记录时间", mItemLayoutActionTime.getTextLeft1(), ":", RcdDrugUseActivity.this);
                return;
        }
        super.onClick(v);
    }

    @Override
    public void onSaveSuccess(String msg) {
        // New records without a reminder go straight to the base handler; updates without a
        // reminder reach the else branch but skip the alarm block. Reminder saves cancel and then
        // set drug-use alarms before the base handler runs.
        if (!isUpdate && CommonUtility.Utility.isNull(mDrugUseMomentAlarmContent)) {
            super.onSaveSuccess(msg);
        } else {
            if (!CommonUtility.Utility.isNull(mDrugUseMomentAlarmContent)) {
                mAlarmUtility.cancelDrugUseAlarm();
                mAlarmUtility.setDrugUseAlarm();//更新本地提醒
            }
            super.onSaveSuccess(msg);
        }
    }

    /**
     * Takes the drug picked on the type screen; the label shows only the name, without the short
     * strength that reminder mode adds.
     */
    public void onEvent(EventTypeDrug eventTypeDrug) {
        mCurrentChooseDrug = (Drug) eventTypeDrug.getObject();
        mItemLayoutDrug.getTextLeft1().setText(mCurrentChooseDrug.getName());

        if (!mCurrentChooseDrug.isOther()) {
            // Undoes the read-only state that reminder mode set, then opens the keyboard on the
            // dose box.
            setFocus(mEditDrugUnit, true);
            CommonUtility.UIUtility.showKeyboard(mEditDrugUnit);
            mTextDrugUnit.setText(mCurrentChooseDrug.getUnit());
            mLayoutDrugUnit.setVisibility(View.VISIBLE);
        } else {
            mLayoutDrugUnit.setVisibility(View.GONE);
        }

        mItemLayoutDrug.getTextRight1().setText("更换药品");
    }

    /**
     * Both flags are set together so the box takes focus from touch and from keys alike; with
     * false it cannot be typed into.
     */
    void setFocus(EditText editText, boolean focusable) {
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusable);
    }

}
