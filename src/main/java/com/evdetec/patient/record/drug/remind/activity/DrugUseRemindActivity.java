/*
 * Creates, edits or deletes a drug reminder plan (Rmd) for one drug. A plan has a start date,
 * repeat weekdays, an alarm switch, notes and up to six dose-and-time rows. Each row is an
 * inflated view whose tag holds its DrugUseMomentAlarmContent. Tapping a row opens
 * DrugMomentActivity and remembers the row in mCurrentClickMomentView, and the returning
 * EventTypeDrugUseMoment then updates or removes that row. The drug picked in DrugTypeActivity
 * arrives as an EventTypeDrug. Saving turns the rows into JSON content on the Rmd. upload2Server
 * stores the Rmd off the UI thread, posts EventTypeDrugRemind, and syncs when online.
 * onSaveSuccess then rebuilds the alarms on the UI thread.
 */
package com.evdetec.patient.record.drug.remind.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.drug.remind.content.DrugAlarmContent;
import com.evdetec.patient.record.drug.remind.content.DrugUseMomentAlarmContent;
import com.evdetec.patient.record.drug.remind.content.TempDrugAlarmContent;
import com.evdetec.patient.record.drug.remind.event.EventTypeDrugRemind;
import com.evdetec.patient.record.drug.remind.event.EventTypeDrugUseMoment;
import com.evdetec.patient.sync.service.SyncService;
import com.evdetec.patient.utility.WAlarmUtility;
import com.evdetec.patient.widget.ChooseWeek;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.db.entity.Drug;
import com.alnedex.pd.db.entity.DrugDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.drug.activity.DrugTypeActivity_;
import com.alnedex.pd.drug.event.EventTypeDrug;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity(R.layout.activity_remind_drug_use)
public class DrugUseRemindActivity extends WBaseActivity implements ThreeWheelView.OnWheelValueSelectedListener {
    /**
     * A non-null mRmd means an existing plan is being edited, and null means a new one is being
     * created.
     */
    @Extra
    Rmd mRmd;
    @Extra
    Drug mDrug;

    @ViewById(R.id.switchButton)
    UISwitchButton mAlarmSwitchButton;
    @ViewById(R.id.chooseWeek)
    ChooseWeek mChooseWeek;
    @ViewById(R.id.ll_drug_use_moments)
    LinearLayout mLayoutDrugUseMoments;
    @ViewById(R.id.itemLayout_start_alarm_date)
    ItemLayout mItemLayoutStartAlarmDate;
    @ViewById(R.id.itemLayout_drug)
    ItemLayout mItemLayoutDrug;
    @ViewById(R.id.innerEditText)
    InnerScrollEditText mEditRemark;
    @ViewById(R.id.btn_delete)
    View mBtnDelete;

    @Bean
    WAlarmUtility mAlarmUtility;
    @Bean
    public SyncService mSyncService;

    /**
     * mDrugDao is only assigned in edit mode, inside initData.
     */
    DrugDao mDrugDao;
    RmdDao mRmdDao;
    /**
     * mDateTime always holds midnight of the start day, and save stores its epoch millis as text.
     */
    DateTime mDateTime;

    /**
     * isUpdate only selects the wording of the result toast.
     */
    boolean isUpdate;

    /**
     * The number of rows already present is used as the index, so the nth added row defaults to
     * the nth time here. The six entries match the cap of six enforced in onClick.
     */
    private final String[] MOMENTS = new String[]{"08:00", "12:30", "18:00", "19:00", "20:00", "21:00"};
    ViewGroup mCurrentClickMomentView;

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("添加用药方案");
        mActionBar.setTextNavRight("保存");
        if (!CommonUtility.Utility.isNull(mRmd)) {//修改
            isUpdate = true;
            // start_date is read as epoch millis text, the same form that save writes.
            mDateTime = new DateTime(Long.parseLong(mRmd.getStart_date()));

            //药物相关
            TempDrugAlarmContent temp = mRmd.getContent(TempDrugAlarmContent.class);
            mDrugDao = mApplication.getDaoSession().getDrugDao();
            // Only the first drug of the stored content is used, and this screen writes exactly
            // one.
            DrugAlarmContent content = temp.drugs.get(0);
            // The drug extra is replaced by a database lookup on the stored id. greenDAO's
            // unique() gives null when nothing matches.
            mDrug = mDrugDao.queryBuilder().where(DrugDao.Properties.Id.eq(content.drug_id)).unique();
            // addMomentView needs mDrug, so this loop has to run after the lookup above.
            for (DrugUseMomentAlarmContent moment :
                    content.drug_doses) {
                addMomentView(moment);
            }
            mEditRemark.setContent(mRmd.getNotes());
            mChooseWeek.setCheckedDays(mRmd.getRepeatwk());
            mAlarmSwitchButton.setChecked(mRmd.isAlertStatus());
            mItemLayoutDrug.getTextRight1().setText("更换药品");
            mBtnDelete.setVisibility(View.VISIBLE);
        } else {
            DateTime tempDate = DateTime.now();
            // The time is cut to midnight so that the stored start date marks the beginning of the
            // day.
            mDateTime = new DateTime(tempDate.getYear(), tempDate.getMonthOfYear(), tempDate.getDayOfMonth(), 0, 0, 0);
        }
        if (!CommonUtility.Utility.isNull(mDrug)) {
            StringBuilder strDrug = new StringBuilder(mDrug.getName());
            // Strength is appended only for drugs that are not isOther. For example, name "A" with
            // strength "5" shows "A 5".
            if (!mDrug.isOther() && !CommonUtility.Utility.isNull(mDrug.getShort_strength())) {
                strDrug.append(" ").append(mDrug.getShort_strength());
            }
            mItemLayoutDrug.getTextLeft1().setText(strDrug);
        }
        mItemLayoutStartAlarmDate.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd"));
        // Taps on the drug row's right-hand text are routed to onClick as well.
        mItemLayoutDrug.getTextRight1().setOnClickListener(this);
        mRmdDao = mApplication.getDaoSession().getRmdDao();
    }

    @Override
    @Click({R.id.effectBtn_add_drug_use, R.id.itemLayout_start_alarm_date, R.id.btn_delete})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.effectBtn_add_drug_use:
                int count = mLayoutDrugUseMoments.getChildCount();
                // With count from 0 to 5, the new row takes MOMENTS[count]. At 6 rows only the
                // limit tip is shown.
                if (count < 6) {
                    DrugUseMomentAlarmContent momentAlarmContent = new DrugUseMomentAlarmContent();
                    momentAlarmContent.moment = MOMENTS[count];
                    addMomentView(momentAlarmContent);
                } else {
                    CommonUtility.DialogUtility.tip(activity, "最多添加6次");
                }
                break;
            case R.id.itemLayout_start_alarm_date:
                // The year wheel spans from the current start year to 50 years later.
                mWheelViewUtility.setYear(mDateTime.getYear(), mDateTime.getYear() + 50);
                mWheelViewUtility.getWheelView().isTypeTime(true);
                mWheelViewUtility.showWheelView(activity, "选择开始时间", mItemLayoutStartAlarmDate.getTextLeft1(), "-", this,
                        mWheelViewUtility.itemEntityYear, mWheelViewUtility.itemEntityMonth, mWheelViewUtility.itemEntityDay);
                break;
            case R.id.ll_nav_right:
                String strDrugName = CommonUtility.UIUtility.getText(mItemLayoutDrug.getTextLeft1());
                if (CommonUtility.Utility.isNull(strDrugName)) {
                    CommonUtility.DialogUtility.tip(activity, "请选择药品");
                    return;
                }
                if (!mChooseWeek.isChecked()) {
                    CommonUtility.DialogUtility.tip(activity, "请选择重复周期");
                    return;
                }

                int drugChildCount = mLayoutDrugUseMoments.getChildCount();
                if (mLayoutDrugUseMoments.getChildCount() == 0) {
                    CommonUtility.DialogUtility.tip(activity, "请添加用药剂量和时间");
                    return;
                }
                DrugAlarmContent drugAlarmContent = new DrugAlarmContent();
                drugAlarmContent.drug_type = mDrug.getType();
                drugAlarmContent.drug_id = mDrug.getId();
                // Tags are collected in display order. drug_dose ends up holding the last row's
                // dose.
                for (int i = 0; i < drugChildCount; i++) {
                    DrugUseMomentAlarmContent content = (DrugUseMomentAlarmContent) mLayoutDrugUseMoments.getChildAt(i).getTag();
                    drugAlarmContent.drug_doses.add(content);
                    drugAlarmContent.drug_dose = content.drug_dose;
                }
                TempDrugAlarmContent temp = new TempDrugAlarmContent();
                temp.drugs.add(drugAlarmContent);
                if (CommonUtility.Utility.isNull(mRmd)) {
                    mRmd = new Rmd();
                }
                // Moments are derived from the collected rows, so they always match the saved
                // content.
                mRmd.setMoments(drugAlarmContent.getMoments());
                mRmd.setNotes(mEditRemark.getContent());
                mRmd.setRepeatwk(mChooseWeek.getCheckedDays());
                mRmd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(temp));
                mRmd.setStart_date("" + mDateTime.getMillis());
                mRmd.setAlert_status(mAlarmSwitchButton.isChecked() ? "1" : "0");
                mRmd.setLast_modify_time("" + System.currentTimeMillis());
                mRmd.setDevice_id(CommonUtility.DeviceInfoUtility.getDeviceId(activity));
                mRmd.setUser_id(mPatient.getUserIdStr());
                // In this code "1" marks a live plan and "0" (set on delete) a deleted one, and
                // onSaveSuccess checks for "0". Both save and delete set state "2".
                mRmd.setDeleted("1");
                mRmd.setState("2");
                upload2Server();
                break;
            case R.id.btn_delete:
                final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确认删除当前用药方案吗？");
                if (!CommonUtility.Utility.isNull(mRmd)) {
                    // The modify time is stamped when the dialog opens, before the user confirms.
                    mRmd.setLast_modify_time(CommonUtility.CalendarUtility.getCurrentWithoutMill());
                }
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting keeps the record and marks it deleted, then stores it through
                        // the same insertOrReplace path, so the local row is replaced rather than
                        // removed.
                        mRmd.setDeleted("0");
                        mRmd.setState("2");
                        upload2Server();
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.itemLayout_drug_alarm_moment:
                // The row is remembered so that the returning EventTypeDrugUseMoment knows which
                // row to change or remove.
                mCurrentClickMomentView = (ViewGroup) view;
                DrugMomentActivity_
                        .intent(activity)
                        .mDrugUseMomentAlarmContent((DrugUseMomentAlarmContent) view.getTag())
                        .mDrug(mDrug).start();
                break;

            case R.id.itemLayout_text_right_1:
                DrugTypeActivity_.intent(activity).start();
                break;
            default:
                break;
        }
    }

    /**
     * This method runs on a background thread. Any exception is printed and swallowed, so in that
     * case neither the success nor the failure toast appears.
     */
    @Background
    public void upload2Server() {
        if (!CommonUtility.Utility.isNull(mRmd)) {
            if (CommonUtility.Utility.isNull(mRmd.getUuid())) {
                // A UUID is assigned only on the first save and kept on later saves.
                mRmd.setUuid(UUID.randomUUID().toString());
            }
            try {
                // insertOrReplace returns the row id, and a value above zero counts as saved.
                if (mRmdDao.insertOrReplace(mRmd) > 0) {
                    onSaveSuccess();
                    //发送用药提醒事件
                    EventTypeDrugRemind eventTypeRmd = new EventTypeDrugRemind();
                    EventBus.getDefault().post(eventTypeRmd);
                    // Sync is only tried when the network is up and a user is logged in. Its
                    // result is only logged, because the local save has already been reported.
                    if (mNetManager.checkNetwork() && mUserUtility.isLogin()) {
                        boolean result = mSyncService.uploadLocalRemind2Server();
                        if (result) {
                            CommonUtility.DebugLog.log("upload rmd success");
                        } else {
                            CommonUtility.DebugLog.log("upload rmd failed");
                        }
                    }
                } else {
                    onSaveFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @UiThread
    public void onSaveSuccess() {
        String strCommand = "添加";
        // The label priority is deleted first, then update, then add.
        if ("0".equals(mRmd.getDeleted())) {
            strCommand = "删除";
        } else if (isUpdate) {
            strCommand = "修改";
        }
        CommonUtility.UIUtility.toast(activity, String.format(Locale.getDefault(), "方案%s成功", strCommand));
        // Cancelling before setting lets the drug alarms be rebuilt from the stored plans.
        mAlarmUtility.cancelDrugUseAlarm();
        mAlarmUtility.setDrugUseAlarm();
        finish();
    }


    @UiThread
    public void onSaveFailed() {
        String strCommand = "添加";
        if ("0".equals(mRmd.getDeleted())) {
            strCommand = "删除";
        } else if (isUpdate) {
            strCommand = "修改";
        }
        CommonUtility.UIUtility.toast(activity, String.format(Locale.getDefault(), "方案%s失败", strCommand));
    }


    public void onEvent(EventTypeDrug event) {
        mDrug = (Drug) event.getObject();
        StringBuilder strDrug = new StringBuilder(mDrug.getName());
        // Unlike initData, this path appends the strength whatever isOther returns.
        if (!CommonUtility.Utility.isNull(mDrug.getShort_strength())) {
            strDrug.append(" ").append(mDrug.getShort_strength());
        }
        mItemLayoutDrug.getTextLeft1().setText(strDrug);
        // The first drug choice seeds one row at MOMENTS[0] so the plan starts with a time.
        if (mLayoutDrugUseMoments.getChildCount() == 0) {
            DrugUseMomentAlarmContent momentAlarmContent = new DrugUseMomentAlarmContent();
            momentAlarmContent.moment = MOMENTS[0];
            addMomentView(momentAlarmContent);
        }
        mItemLayoutDrug.getTextRight1().setText("更换药品");
    }

    public void onEvent(EventTypeDrugUseMoment event) {
        if (event.isDel) {
            // The remembered row is removed, and its tag goes with it, so save no longer includes
            // it.
            mLayoutDrugUseMoments.removeView(mCurrentClickMomentView);
        } else {
            setMomentContent(mCurrentClickMomentView, event.content);
        }
    }

    private void addMomentView(DrugUseMomentAlarmContent content) {
        // Rows require a drug because setMomentContent reads isOther and the unit.
        if (CommonUtility.Utility.isNull(mDrug)) {
            CommonUtility.DialogUtility.tip(activity, "请先选择药品");
        } else {
            ViewGroup vgMoment = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_drug_alarm_moment, null);
            setMomentContent(vgMoment, content);
            vgMoment.setOnClickListener(this);
            mLayoutDrugUseMoments.addView(vgMoment);
        }
    }

    void setMomentContent(ViewGroup vgMoment, DrugUseMomentAlarmContent drugUseMomentAlarmContent) {
        ItemLayout item = (ItemLayout) vgMoment.getChildAt(0);
        item.getTextLeft1().setText(drugUseMomentAlarmContent.moment);
        if (!mDrug.isOther()) {
            // The dose is followed directly by the unit with no space. Units that are empty or a
            // lone dash are left off.
            StringBuilder strDrugUnit = new StringBuilder(drugUseMomentAlarmContent.drug_dose);
            final String strUnit = mDrug.getUnit();
            if (!CommonUtility.Utility.isNull(strUnit) && !"-".equals(strUnit.trim())) {
                strDrugUnit.append(strUnit);
            }
            item.getTextRight1().setText(strDrugUnit);
        }
        // The tag is what save collects and what a row tap passes to DrugMomentActivity.
        vgMoment.setTag(drugUseMomentAlarmContent);
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... values) {
        // The three wheel values are parsed as year, month and day, and the time is set to
        // midnight to match the form used in initData.
        mDateTime = new DateTime(Integer.parseInt(values[0].toString()), Integer.parseInt(values[1].toString()), Integer.parseInt(values[2].toString()), 0, 0);
        mItemLayoutStartAlarmDate.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd"));
    }
}
