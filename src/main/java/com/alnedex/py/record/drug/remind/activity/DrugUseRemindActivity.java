/*
 * Lets the user create, edit or delete a drug-use reminder (Rmd) for one medicine. initData fills
 * the form from a passed-in Rmd, or starts a blank form dated today at midnight. Each dose time is
 * an inflated row whose tag holds its DrugUseMomentAlarmContent, so the row list is the working
 * data. Saving gathers the rows into a DrugAlarmContent inside a TempDrugAlarmContent, stores its
 * Gson JSON in the Rmd and calls upload2Server; after a successful local write, onSaveSuccess
 * rebuilds the alarms and closes the screen. Rows are edited in DrugMomentActivity_, and the
 * result comes back through onEvent to the row saved in mCurrentClickMomentView.
 */
package com.alnedex.py.record.drug.remind.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.UISwitchButton;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.MedicineType;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.event.EventTypeRemind;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.remind.content.drug.DrugAlarmContent;
import com.alnedex.pd.remind.content.drug.DrugUseMomentAlarmContent;
import com.alnedex.pd.remind.content.drug.TempDrugAlarmContent;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.record.drug.remind.event.EventTypeDrugUseMoment;
import com.alnedex.py.record.drug.wheel.DrugChooseWheelView;
import com.alnedex.py.record.drug.wheel.DrugChooseWheelViewUtility;
import com.alnedex.py.record.drug.wheel.DrugTypeEnum;
import com.alnedex.py.widget.ChooseWeek;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * 用药提醒主界面
 */
@EActivity
public class DrugUseRemindActivity extends PYBaseActivity implements ThreeWheelView.OnWheelValueSelectedListener, DrugChooseWheelView.OnOKClickListener {

    /**
     * After every successful write, onSaveSuccess uses this to cancel all drug alarms and set them
     * again.
     */
    @Bean
    WAlarmUtility mAlarmUtility;
    @Bean
    public SyncService mSyncService;
    @Bean
    DrugChooseWheelViewUtility mDrugChooseWheelViewUtility;
    /**
     * Drug category passed to the drug chooser. It changes whenever a radio button is checked.
     */
    DrugTypeEnum mCurrentDrugTypeEnum = DrugTypeEnum.INSULIN;
    @ViewById
    UISwitchButton mAlarmSwitchButton;
    @ViewById
    ChooseWeek mChooseWeek;
    @ViewById
    InnerScrollEditText mEditRemark;
    @ViewById
    LinearLayout mLayoutDrugUseMoments;
    @ViewById
    ItemLayout mItemLayoutStartAlarmDate, mItemLayoutDrug;
    @ViewById
    RadioGroup mRadioGroupDrugType;
    @ViewById
    TextView mTextAdd;
    @ViewById
    View mBtnDelete;
    /**
     * Reminder being edited. It is null when creating; in that case save builds a new one.
     */
    @Extra
    Rmd mRmd;
    /**
     * Chosen medicine. When editing, it is replaced by the database row. Moment rows need it
     * non-null because setMomentContent reads its unit and isOther flag.
     */
    @Extra
    Medicine mDrug;
    /**
     * Row whose editor was opened last. onEvent applies the editor's result to this row.
     */
    ViewGroup mCurrentClickMomentView;
    /**
     * Start date at midnight. It is saved as an epoch-millisecond string.
     */
    DateTime mDateTime;
    MedicineDao mDrugDao;
    RmdDao mRmdDao;
    DateTime mNowDateTime;
    /**
     * True when an existing reminder was passed in. It picks the "modify" wording for the save
     * toasts.
     */
    boolean isUpdate;

    /**
     * Default times for new rows, chosen by the current row count. The fifth and sixth rows reuse
     * the last entry.
     */
    private final String[] MOMENTS = {"08:00", "12:30", "18:00", "21:00"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_drug_use);
    }

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("用药提醒");
        mActionBar.setTextNavRight("保存");
        mDrugChooseWheelViewUtility.setOnOKClickListener(this);
        mRadioGroupDrugType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag string is mapped to the enum, so every radio button
                // needs a tag.
                mCurrentDrugTypeEnum = DrugTypeEnum.getSpecDrugTypeEnum(DrugUseRemindActivity.this.findViewById(checkedId).getTag().toString());
            }
        });
        // New reminder: the start date is today at 00:00:00 local time.
        if (CommonUtility.Utility.isNull(mRmd)) {
            DateTime tempDate = DateTime.now();
            mDateTime = new DateTime(tempDate.getYear(), tempDate.getMonthOfYear(), tempDate.getDayOfMonth(), 0, 0, 0);
        } else {
            isUpdate = true;
            // The start date is stored as a millisecond string and parsed back here.
            mDateTime = new DateTime(Long.parseLong(mRmd.getStart_date()));
            TempDrugAlarmContent tempDrugAlarmContent = mRmd.getContent(TempDrugAlarmContent.class);
            mDrugDao = mApplication.getDaoSession().getMedicineDao();
            // only the first drug of the reminder is used
            DrugAlarmContent drugAlarmContent = tempDrugAlarmContent.drugs.get(0);
            // Looks up the medicine by the id stored in the JSON content. unique yields at most
            // one row.
            mDrug = mDrugDao.queryBuilder().where(MedicineDao.Properties.Id.eq(drugAlarmContent.drug_id)).unique();
            // For "other" medicines, the alias and type code come from the reminder content rather
            // than the database row. A missing type falls back to 999.
            if (mDrug.isOther()) {
                int drugType = 999;
                if (!TextUtils.isEmpty(drugAlarmContent.drug_type))
                    drugType = Integer.parseInt(drugAlarmContent.drug_type);
                mDrug.setOther(drugAlarmContent.alias, drugType);
            }
            // Each stored dose becomes a row. mDrug is already set here, so addMomentView does not
            // stop at its no-drug tip.
            for (DrugUseMomentAlarmContent momentAlarmContent : drugAlarmContent.drug_doses) {
                addMomentView(momentAlarmContent);
            }
            mEditRemark.setContent(mRmd.getNotes());
            mChooseWeek.setCheckedDays(mRmd.getRepeatwk());
            mAlarmSwitchButton.setChecked(mRmd.isAlertStatus());

            // Checks the radio button of the first medicine-type group that contains the category.
            // A null or unmatched category leaves the selection as it was. Checking fires the
            // listener above, which updates mCurrentDrugTypeEnum.
            Integer category = mDrug.getCategory();

            if (category != null) {

                if (MedicineType.isContainer(MedicineType.getInsulinMedicineTypeList(activity), category)) {
                    mRadioGroupDrugType.check(R.id.radio_yidaosu);
                } else if (MedicineType.isContainer(MedicineType.getHypoglycemicMedicineTypeList(activity), category)) {
                    mRadioGroupDrugType.check(R.id.radio_jiangtang);
                } else if (MedicineType.isContainer(MedicineType.getStepDownMedicineTypeList(activity), category)) {
                    mRadioGroupDrugType.check(R.id.radio_jiangya);
                } else if (MedicineType.isContainer(MedicineType.getLipidMedicineTypeList(activity), category)) {
                    mRadioGroupDrugType.check(R.id.radio_jiangzhi);
                } else if (MedicineType.isContainer(MedicineType.getOtherMedicineTypeList(activity), category)) {
                    mRadioGroupDrugType.check(R.id.radio_other);
                }
            }

            // The delete button is made visible only in edit mode.
            mBtnDelete.setVisibility(View.VISIBLE);
        }
        // The date picker's year range runs from this year to 50 years ahead.
        mNowDateTime = DateTime.now();
        setDrugName();
        mItemLayoutStartAlarmDate.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd"));
        mRmdDao = mApplication.getDaoSession().getRmdDao();
        mTextAdd.setText("添加更多用药次数");
        // Every listener set here routes to onClick below.
        mItemLayoutStartAlarmDate.setOnClickListener(this);
        findViewById(R.id.mEffectLayoutAdd).setOnClickListener(this);
        mItemLayoutDrug.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mItemLayoutDrug:
                mDrugChooseWheelViewUtility.show(activity, mCurrentDrugTypeEnum, mDrug);
                break;
            case R.id.mItemLayoutStartAlarmDate:
                mWheelViewUtility.setYear(mNowDateTime.getYear(), mNowDateTime.getYear() + 50);
                mWheelViewUtility.getWheelView().isTypeTime(true);
                mWheelViewUtility.showWheelViewYMD(activity, "选择开始时间", mItemLayoutStartAlarmDate.getTextLeft1(), "-", this,
                        mWheelViewUtility.itemEntityYear, mWheelViewUtility.itemEntityMonth,
                        mWheelViewUtility.itemEntityDay);
                mCurrentClickMomentView = (ViewGroup) v;
                break;
            // Moment rows share this id from their layout. The row's tag carries its content to
            // the editor, and the row is remembered so onEvent can update it.
            case R.id.itemLayoutDrugAlarmMoment:
                mCurrentClickMomentView = (ViewGroup) v;
                DrugMomentActivity_.intent(activity)
                        .mDrugUseMomentAlarmContent((DrugUseMomentAlarmContent) v.getTag())
                        .mDrug(mDrug).start();
                break;
            case R.id.mEffectLayoutAdd:
                // Example: with 2 rows, the new row defaults to MOMENTS[2], 18:00. With 6 rows, a
                // tip is shown instead.
                int childCount = mLayoutDrugUseMoments.getChildCount();
                if (childCount < 6) {
                    DrugUseMomentAlarmContent content = new DrugUseMomentAlarmContent();
                    content.setMoment(MOMENTS[Math.min(childCount, MOMENTS.length - 1)]);
                    addMomentView(content);
                } else {
                    CommonUtility.DialogUtility.tip(activity, "最多添加6次");
                }
                break;
            case R.id.ll_nav_right:
                // Checks run in order: a drug is chosen, repeat days are set, and at least one row
                // exists. The first failure shows a tip and stops the save.
                if (CommonUtility.Utility.isNull(mDrug)) {
                    CommonUtility.DialogUtility.tip(activity, "请选择药品");
                    return;
                }
                if (!mChooseWeek.isChecked()) {
                    CommonUtility.DialogUtility.tip(activity, "请选择重复周期");
                    return;
                }
                int momentCount = mLayoutDrugUseMoments.getChildCount();
                if (mLayoutDrugUseMoments.getChildCount() == 0) {
                    CommonUtility.DialogUtility.tip(activity, "请添加用药剂量和时间");
                    return;
                }
                DrugAlarmContent drugAlarmContent = new DrugAlarmContent();
                // The id and category are stored as strings built by concatenation.
                drugAlarmContent.drug_id = mDrug.getId() + "";
                drugAlarmContent.drug_type = mDrug.getCategory() + "";
                if (mDrug.isOther()) {
                    drugAlarmContent.alias = mDrug.getTagName();
                }
                // Rows are read in display order. drug_dose is overwritten on each pass, so it
                // ends with the last row's dose.
                for (int i = 0; i < momentCount; i++) {
                    DrugUseMomentAlarmContent drugUseMomentAlarmContent = (DrugUseMomentAlarmContent) mLayoutDrugUseMoments.getChildAt(i).getTag();
                    drugAlarmContent.drug_doses.add(drugUseMomentAlarmContent);
                    drugAlarmContent.drug_dose = drugUseMomentAlarmContent.getDrugDose();
                }
                TempDrugAlarmContent tempDrugAlarmContent = new TempDrugAlarmContent();
                tempDrugAlarmContent.drugs.add(drugAlarmContent);
                // An edited reminder keeps its Rmd object, so insertOrReplace overwrites the same
                // record.
                if (CommonUtility.Utility.isNull(mRmd)) {
                    mRmd = new Rmd();
                }
                mRmd.setMoments(drugAlarmContent.getMoments());
                mRmd.setNotes(mEditRemark.getContent());
                mRmd.setRepeatwk(mChooseWeek.getCheckedDays());

                // This is the same JSON shape that initData reads back with
                // getContent(TempDrugAlarmContent.class).
                mRmd.setContent(CommonUtility.JSONObjectUtility.GSON.toJson(tempDrugAlarmContent));
                mRmd.setStartDate(mDateTime.getMillis() + "");
                mRmd.setAlertStatus(mAlarmSwitchButton.isChecked() ? "1" : "0");
                mRmd.setLastModifyTime(CommonUtility.CalendarUtility.getCurrentWithoutMill());
                mRmd.setDeviceId(CommonUtility.DeviceInfoUtility.getDeviceId(activity));
                mRmd.setUserId(mPatient.getUserIdStr());
                // Deleted "1" marks a live record and "0" a deleted one, as onSaveSuccess reads
                // it. State "2" is set both here and on delete.
                mRmd.setDeleted("1");
                mRmd.setState("2");
                upload2Server();
                break;
            case R.id.mBtnDelete:
                // The modify time is stamped before the user confirms. The deletion itself happens
                // only in the dialog's click listener.
                final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确认删除当前用药方案吗？");
                if (!CommonUtility.Utility.isNull(mRmd)) {
                    mRmd.setLastModifyTime(CommonUtility.CalendarUtility.getCurrentWithoutMill());
                }
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRmd.setDeleted("0");
                        mRmd.setState("2");
                        upload2Server();
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a background thread. A random UUID is assigned on the first save, then the record is
     * written locally; a positive return from insertOrReplace counts as success. The server sync
     * runs only when the network is up and the user is logged in, and its result is only logged.
     * Exceptions are printed, and no toast is shown for them.
     */
    @Background
    public void upload2Server() {
        if (!CommonUtility.Utility.isNull(mRmd)) {
            if (CommonUtility.Utility.isNull(mRmd.getUuid())) {
                mRmd.setUuid(UUID.randomUUID().toString());
            }
            try {
                if (mRmdDao.insertOrReplace(mRmd) > 0) {
                    onSaveSuccess();
                    // Tells listeners elsewhere that reminders changed.
                    EventBus.getDefault().post(new EventTypeRemind());
                    if (mNetManager.checkNetwork() && mUserUtility.isLogin()) {
                        boolean result = mSyncService.uploadLocalRemind2Server(mPatient);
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
        // Picks the toast verb: delete takes priority over modify, and modify over add.
        String text = "添加";
        if ("0".equals(mRmd.getDeleted()))
            text = "删除";
        else if(isUpdate)
            text = "修改";
        CommonUtility.UIUtility.toast(activity, String.format(Locale.getDefault(), "%s提醒成功", text));
        // All drug alarms are cancelled and rebuilt, so the edit or deletion takes effect before
        // the screen closes.
        mAlarmUtility.cancelDrugUseAlarm();
        mAlarmUtility.setDrugUseAlarm();
        finish();
    }

    @UiThread
    public void onSaveFailed() {
        String text = "添加";
        if ("0".equals(mRmd.getDeleted()))
            text = "删除";
        else if(isUpdate)
            text = "修改";
        CommonUtility.UIUtility.toast(activity, String.format(Locale.getDefault(), "%s提醒失败", text));
    }

    /**
     * Result from the moment editor. A delete removes the remembered row; otherwise the row is
     * redrawn with the new content.
     */
    public void onEvent(EventTypeDrugUseMoment event) {
        if (event.isDel) {
            mLayoutDrugUseMoments.removeView(mCurrentClickMomentView);
        } else {
            setMomentContent(mCurrentClickMomentView, event.content);
        }
    }

    private void addMomentView(DrugUseMomentAlarmContent content) {
        // A drug must be chosen first, because rendering a row reads the drug's unit.
        if (CommonUtility.Utility.isNull(mDrug)) {
            CommonUtility.DialogUtility.tip(activity, "请先选择药品");
            return;
        }
        // The row layout's first child must be an ItemLayout, since setMomentContent casts to it.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_drug_alarm_moment, null);
        setMomentContent(viewGroup, content);
        viewGroup.setOnClickListener(this);
        mLayoutDrugUseMoments.addView(viewGroup);
    }

    void setMomentContent(ViewGroup viewGroup, DrugUseMomentAlarmContent content) {
        ItemLayout itemLayoutDrugRecord = (ItemLayout) viewGroup.getChildAt(0);
        itemLayoutDrugRecord.getTextLeft1().setText(content.getMoment());
        // Dose text is shown only for non-other drugs. The unit is appended unless it is null or
        // "-"; for example, dose "10" with unit "mg" shows "10mg".
        if (!mDrug.isOther()) {
            StringBuilder builder = new StringBuilder(content.getDrugDose());
            String unit = mDrug.getUnit();
            if (!CommonUtility.Utility.isNull(unit) && !"-".equals(unit.trim())) {
                builder.append(unit);
            }
            itemLayoutDrugRecord.getTextRight1().setText(builder);
        }
        // The tag is the content object itself. Save reads the tags back, in order, to build the
        // reminder.
        viewGroup.setTag(content);
    }

    @Override
    public void onValueSelected(TextView textView, Object... objects) {
        // The wheel passes year, month and day as strings. The resulting date is at midnight.
        mDateTime = new DateTime(Integer.parseInt(objects[0].toString()), Integer.parseInt(objects[1].toString()),
                Integer.parseInt(objects[2].toString()), 0, 0);
        mItemLayoutStartAlarmDate.getTextLeft1().setText(mDateTime.toString("yyyy-MM-dd"));
    }

    @Override
    public void onChoose(Medicine drug) {
        this.mDrug = drug;
        setDrugName();
        // After a drug is chosen, an empty list gets one default row at 08:00.
        if (mLayoutDrugUseMoments.getChildCount() == 0) {
            DrugUseMomentAlarmContent content = new DrugUseMomentAlarmContent();
            content.setMoment(MOMENTS[0]);
            addMomentView(content);
        }
    }

    private void setDrugName() {
        if (!CommonUtility.Utility.isNull(mDrug)) {
            // Shows the drug name, plus its short strength for non-other drugs that have one.
            StringBuilder stringBuilder = new StringBuilder(mDrug.getTagName());
            if (!mDrug.isOther() && !CommonUtility.Utility.isNull(mDrug.getShortStrength())) {
                stringBuilder.append(" ").append(mDrug.getShortStrength());
            }
            mItemLayoutDrug.getTextRight1().setText(stringBuilder);
        }
    }
}
