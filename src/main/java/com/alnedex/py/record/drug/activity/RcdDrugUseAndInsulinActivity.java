/*
 * Screen for adding or editing a medication or insulin record. afterViews restores an existing
 * record's first drug, or presets the injection/oral selectors from the isInsulin extra. It also
 * fills the drug, dose and time, and shows up to five commonly used drugs for the current kind.
 * Save checks that a drug is chosen and the dose is in (0, 100]. It then stores the drug as a
 * one-element TempDrugContent JSON with the chosen time, refreshes the commonly-used-drug row and
 * calls updateData. Drug picks come back through onEvent, time picks through onValueSelected, and
 * delete marks the record and uploads it after confirmation.
 */
package com.alnedex.py.record.drug.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.CalendarUtility;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.JSONObjectUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.db.entity.CommonlyUseDrug;
import com.alnedex.pd.db.entity.CommonlyUseDrugDao;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.MedicineDao;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.drug.activity.DrugTypeActivity_;
import com.alnedex.pd.drug.activity.SelectInsulinDrugActivity_;
import com.alnedex.pd.drug.event.EventTypeDrug;
import com.alnedex.pd.patient.view.ChooseTreatPlanItemView;
import com.alnedex.pd.record.content.drug.DrugContent;
import com.alnedex.pd.record.content.drug.TempDrugContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.WAlarmUtility;
import com.alnedex.pd.remind.content.drug.DrugUseMomentAlarmContent;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.activity.BaseRecordActivity;
import com.alnedex.py.record.drug.view.CommonlyDrugsView;
import com.alnedex.py.record.drug.wheel.DrugTypeEnum;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * 添加用药胰岛素记录界面
 **/

@EActivity
public class RcdDrugUseAndInsulinActivity extends BaseRecordActivity implements CommonlyDrugsView.ICommonlyUseDrugCallBack,
        ChooseTreatPlanItemView.OnItemChangeListener, ThreeWheelView.OnWheelValueSelectedListener {
    public static final String OTHER_DRUG_DOSE = "-1";
    /**
     * Set only when editing; setContent then prefers its stored dose over the medicine's own dose.
     */
    DrugContent mDrugContent;
    /**
     * Assigned at the start of afterViews, before the update-mode lookup and initCommonlyUseDrug,
     * which both need it.
     */
    private MedicineDao mDrugDao;
    @ViewById
    TextView mButtonSureSave;
    @ViewById
    ItemLayout mItemMedicineName;
    @ViewById
    EditText mEditUnit;
    @ViewById
    TextView mTextUnit;
    @ViewById
    ViewGroup mLayoutContainer;
    @ViewById
    ItemLayout mItemMedicineTime;
    /**
     * type 由外界通过Extra带过来
     */
    @Extra
    boolean isInsulin;
    @Extra
    DrugUseMomentAlarmContent mDrugUseMomentAlarmContent;
    @Extra
    Medicine mCurrentChooseDrug;
    @Extra
    String mRmdUUID;
    @Extra
    String mRmdRemark;

    @ViewById
    View mEffectBtnDelete;
    @ViewById
    ChooseTreatPlanItemView mChooseItemInsulinInjection, mChooseItemOralAdministration;
    @Bean
    public WAlarmUtility mAlarmUtility;
    @ViewById
    InnerScrollEditText mInnerEditText;

    @Override
    protected void onResume() {
        super.onResume();
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10085", "1000", 88));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medical_records);
    }

    @AfterViews
    void afterViews() {
        mDrugDao = mApplication.getDaoSession().getMedicineDao();
        // isUpdate, mRcd and mDateTime are read below, after this call.
        super.initData();
        if (isUpdate) {
            TempDrugContent tempDrugContent = mRcd.getContent(TempDrugContent.class);
            // Only the first stored drug is edited; saving writes back a single-drug list in the
            // same shape.
            mDrugContent = tempDrugContent.drugs.get(0);
            // Looks the medicine up again by the stored drug_id string so the current name, unit
            // and category are used.
            mCurrentChooseDrug = mDrugDao.queryBuilder()
                    .where(MedicineDao.Properties.Id.eq(mDrugContent.drug_id)).unique();
            // 此药品是其他
            if (mCurrentChooseDrug.isOther()) {
                // 其他药品 名字单独存
                mCurrentChooseDrug.setOther(mDrugContent.alias);
            }
            mInnerEditText.setContent(mRcd.getNotes());
        } else {
            //编辑状态不能改变进入是注射胰岛素还是口服药状态.
            mChooseItemInsulinInjection.setIsChecked(isInsulin);
            mChooseItemOralAdministration.setIsChecked(!isInsulin);
        }
        // Non-null in update mode, or when a medicine was passed as an extra.
        if (mCurrentChooseDrug != null) {
            // 设置选择药品文字
            setContent(mCurrentChooseDrug);
            if (mDrugUseMomentAlarmContent != null) {
                mEditUnit.setText(mDrugUseMomentAlarmContent.getDrugDose());
                // The moment is split on ':' as hour and minute. For example "08:30" gives
                // 08:30:00.000 on the current date; a value without a ':' throws.
                String[] times = mDrugUseMomentAlarmContent.getMoment().split(":");
                mDateTime = mApplication.getCurrentDateTime().withTime(Integer.parseInt(times[0]), Integer.parseInt(times[1]), 0, 0);
                mButtonSureSave.setText("已完成");
            }
        }
        // 设置默认的 记录时间
        mItemMedicineTime.getTextRight1().setText(mDateTime.toString("yyyy-MM-dd HH:mm"));
        mItemMedicineName.setOnClickListener(this);
        mItemMedicineTime.setOnClickListener(this);
        // Whatever the check value, this item is forced on and the other off, so exactly one kind
        // is always selected.
        mChooseItemInsulinInjection.setOnItemChangeListener(new ChooseTreatPlanItemView.OnItemChangeListener() {
            @Override
            public void onItemChange(View view, boolean check) {
                mChooseItemOralAdministration.setIsChecked(false);
                mChooseItemInsulinInjection.setIsChecked(true);
                // 是否是胰岛素
                isInsulin = check;
                //gather_patient 设置常用药是展示胰岛素还是口服药
                initCommonlyUseDrug();
                // Drops the chosen drug so a drug of the old kind cannot be saved under the new
                // kind.
                clearContent();
            }
        });
        mChooseItemOralAdministration.setOnItemChangeListener(new ChooseTreatPlanItemView.OnItemChangeListener() {
            @Override
            public void onItemChange(View view, boolean check) {
                mChooseItemInsulinInjection.setIsChecked(false);
                mChooseItemOralAdministration.setIsChecked(true);
                // Note the inversion: a checked oral item means isInsulin is false.
                isInsulin = !check;
                //gather_patient 设置常用药是展示胰岛素还是口服药
                initCommonlyUseDrug();
                clearContent();
            }
        });
        initCommonlyUseDrug();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mItemMedicineName) {
            // 如果是胰岛素
            if (isInsulin) {
                SelectInsulinDrugActivity_.intent(activity).mDrugMethod(2).start();
            } else {
                DrugTypeActivity_.intent(activity).isShowInsulin(false).start();
            }
        } else if (id == R.id.ll_nav_left) {
            finish();
        } else if (id == R.id.mItemMedicineTime) {
            // The picked value comes back through onValueSelected, which updates both the label
            // and mDateTime.
            mWheelViewUtility.showDateAllowFuture(activity, "选择记录时间", mItemMedicineTime.getTextRight1(), ":", mDateTime, this);
        } else if (id == R.id.mButtonSureSave || id == R.id.ll_nav_right) {
            // Checks run in order: drug, non-empty dose, numeric dose, range. Each failure shows a
            // tip and returns before the keyboard is hidden.
            if (CommonUtility.Utility.isNull(mCurrentChooseDrug)) {
                DialogUtility.tip(activity, "请选择药品");
                return;
            }
            String drugDose = UIUtility.getText(mEditUnit);
            if (CommonUtility.Utility.isNull(drugDose)) {
                DialogUtility.tip(activity, "请输入药品剂量");
                return;
            }
            double dose;
            try {
                dose = Double.parseDouble(drugDose);
            } catch (NumberFormatException e) {
                DialogUtility.tip(activity, "请输入0-100以内的数字");
                return;
            }
            // For example "0" and "100.5" are rejected, while "100" and "0.5" pass. The original
            // text, not the parsed number, is stored.
            if (dose <= 0 || dose > 100) {
                DialogUtility.tip(activity, "请输入0-100以内的数字");
                return;
            }
            // When editing, the loaded mRcd is modified in place, which keeps its identity.
            if (!isUpdate) {
                mRcd = new Rcd();
                mRcd.setUserId(mPatient.getUserIdStr());
            }
            DrugContent content = mRcd.getContent(DrugContent.class);
            content.drug_id = mCurrentChooseDrug.getId() + "";
            content.drug_dose = drugDose;
            content.alias = mCurrentChooseDrug.getName();
            content.setDrug_name(mCurrentChooseDrug.getName());
            content.setDrug_use_way(DrugTypeEnum.getUseWay(mCurrentChooseDrug.getCategory()));
            content.setDrug_dose_unit(mCurrentChooseDrug.getUnit());
            // Wrapping in TempDrugContent gives the same shape that update mode reads back with
            // drugs.get(0).
            TempDrugContent tempDrugContent = new TempDrugContent();
            tempDrugContent.drugs.add(content);
            // An existing reminder uuid is kept unless a new one was passed in.
            if (!CommonUtility.Utility.isNull(mRmdUUID)) {//另外带来的UUID
                mRcd.setReminder_uuid(mRmdUUID);
            }
            if (!CommonUtility.Utility.isNull(mInnerEditText)) {
                mRcd.setNotes(mInnerEditText.getContent());
            }
            mRcd.setContent(JSONObjectUtility.GSON.toJson(tempDrugContent));
            // Stored as a millisecond string taken from the currently chosen date and time.
            mRcd.setActionTime(mDateTime.getMillis() + "");
            // Drugs flagged as other never enter the commonly used list.
            if (!mCurrentChooseDrug.isOther()) {
                CommonlyUseDrugDao commonlyUseDrugDao = mApplication.getDaoSession().getCommonlyUseDrugDao();
                String userId = mPatient.getUserIdStr();
                // Matches on drug id, user and exact dose text, so doses "2" and "2.0" become
                // separate rows.
                List<CommonlyUseDrug> list = commonlyUseDrugDao.queryBuilder().where(CommonlyUseDrugDao.Properties.Id.eq(content.drug_id), CommonlyUseDrugDao.Properties.User_id.eq(userId), CommonlyUseDrugDao.Properties.DrugDose.eq(drugDose)).list();
                if (list.size() == 0) {
                    CommonlyUseDrug commonlyUseDrug = new CommonlyUseDrug();
                    commonlyUseDrug.setId(content.drug_id);
                    commonlyUseDrug.setIs_del("1");
                    commonlyUseDrug.setLast_modify_time(CalendarUtility.getCurrentWithoutMill());
                    commonlyUseDrug.setUser_id(userId);
                    commonlyUseDrug.setDrugDose(drugDose);
                    commonlyUseDrugDao.insert(commonlyUseDrug);
                } else {
                    CommonlyUseDrug commonlyUseDrug = list.get(0);
                    commonlyUseDrug.setLast_modify_time(CalendarUtility.getCurrentWithoutMill());
                    commonlyUseDrug.setUser_id(userId);
                    commonlyUseDrug.setDrugDose(drugDose);
                    commonlyUseDrugDao.update(commonlyUseDrug);
                }
            }
            updateData();

            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10085", "1000", 258, isInsulin ? "胰岛素" : "口服药"));
        } else if (id == R.id.mEffectBtnDelete) {
            final DialogExt dialog = DialogUtility.confirm(activity, "确认删除当前记录吗？");
            // The modify time is stamped when the dialog opens; the delete flags are set only if
            // the user confirms.
            if (!Utility.isNull(mRcd)) {
                mRcd.setLastModifyTime(CalendarUtility.getCurrentWithoutMill());
            }
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRcd.setDeleted("0");
                    mRcd.setState("2");
                    upload2Server();
                    dialog.dismiss();
                }
            });
        }
        // Reached by every branch except the early returns in the save checks.
        UIUtility.hideKeyboard(activity);
    }

    private void initCommonlyUseDrug() {
        //获取常用药
        CommonlyUseDrugDao dao = mApplication.getDaoSession().getCommonlyUseDrugDao();
        List<CommonlyUseDrug> commonlyUserDrugs;
        // Takes the patient's five most recently modified rows. The kind filter is applied
        // afterwards, so fewer than five may be shown.
        commonlyUserDrugs = dao.queryBuilder().where(CommonlyUseDrugDao.Properties.User_id.eq(mPatient.userId)).orderDesc(CommonlyUseDrugDao.Properties.Last_modify_time).limit(5).list();

        List<Medicine> drugs = new ArrayList<>();
        for (int i = 0; i < commonlyUserDrugs.size(); i++) {
            CommonlyUseDrug commonlyUseDrug = commonlyUserDrugs.get(i);
            // With isInsulin set, only category 16 medicines match; otherwise every other category
            // matches.
            List<Medicine> medicines = mDrugDao.queryBuilder().where(MedicineDao.Properties.Id.eq(commonlyUseDrug.getId()), isInsulin ? MedicineDao.Properties.Category.eq(16) : MedicineDao.Properties.Category.notEq(16)).list();
            if (medicines != null && medicines.size() > 0) {
                Medicine medicine = medicines.get(0);
                // Carries the remembered dose on the medicine so that picking this entry can
                // prefill the dose field.
                medicine.setDrugDose(commonlyUseDrug.getDrugDose());
                drugs.add(medicine);
            }
        }
        // When no drug matches, the container is left as it was.
        if (drugs != null && drugs.size() > 0) {
            mLayoutContainer.removeAllViews();
            CommonlyDrugsView commonlyUseDrugView = new CommonlyDrugsView(activity);
            commonlyUseDrugView.setCallBack(this);
            commonlyUseDrugView.setData(drugs);
            mLayoutContainer.addView(commonlyUseDrugView);
        }
    }

    @Override
    public void onCellTextViewClick(View view) {

    }

    @Override
    public void onCellTextViewLongClick(View view) {

    }

    private void setDrugName(Medicine medicine) {
        if (!Utility.isNull(medicine)) {
            StringBuilder builder = new StringBuilder(medicine.getName());
            // For non-other drugs with a strength, the label reads the name, a space, then the
            // short strength.
            if (!medicine.isOther() && !Utility.isNull(medicine.getShortStrength())) {//补齐规格
                builder.append(" ").append(medicine.getShortStrength());
            }
            mItemMedicineName.getTextRight1().setText(builder);
            if (!Utility.isNull(medicine.getUnit())) {
                mTextUnit.setText(medicine.getUnit());
            } else {
                // Cleared explicitly so the previous drug's unit does not remain.
                mTextUnit.setText(null);
            }
        }
    }

    public void setContent(Medicine medicine) {
        // The kind follows the medicine itself and overrides the isInsulin extra.
        isInsulin = medicine.isInsulinCategory(activity);
        mChooseItemInsulinInjection.setIsChecked(isInsulin ? true : false);
        mChooseItemOralAdministration.setIsChecked(isInsulin ? false : true);
        setDrugName(medicine);
        if (!Utility.isNull(mRmdRemark)) {
            mInnerEditText.setContent(mRmdRemark);
        }
        // The dose saved in the record wins over the medicine's remembered dose.
        if (mDrugContent != null) {
            mEditUnit.setText(mDrugContent.drug_dose);
        } else {
            mEditUnit.setText(medicine.getDrugDose());
        }
        mEditUnit.setEnabled(true);
        UIUtility.setEditTextSection2End(mEditUnit);
    }

    public void clearContent() {
        mCurrentChooseDrug = null;
        mItemMedicineName.getTextRight1().setText("");
        mEditUnit.setText(null);
        mTextUnit.setText(null);
    }

    /**
     * 选择药品后回填药品名称和剂量
     */
    public void onEvent(EventTypeDrug event) {
        Medicine medicine = (Medicine) event.getObject();
        // Unlike setContent, this leaves isInsulin and the selectors unchanged and keeps the typed
        // dose when the medicine carries none.
        mCurrentChooseDrug = medicine;
        setDrugName(medicine);
        if (!Utility.isNull(medicine.getDrugDose())) {
            mEditUnit.setText(medicine.getDrugDose());
        }
    }

    @Override
    public void onItemChange(View view, boolean check) {

    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... values) {
        // Values arrive as date, hours, minutes; for example hours "09" and minutes "05" produce
        // the date text followed by " 09:05".
        String date = (String) values[0];
        String houres = (String) values[1];
        String minutes = (String) values[2];
        targetTextView.setText(CommonUtility.formatString(date, " ", houres, ":", minutes));
        //gather_patient 更新记录时间
        mDateTime = new DateTime(CalendarUtility.getLongTimeMillis(CommonUtility.formatString(date, " ", houres, ":", minutes)));
    }

    @Override
    public int getRecordType() {
        // Read when saving, so it reflects the kind selected at that moment.
        return isInsulin ? RecordType.INSULIN.intVal() : RecordType.DRUG.intVal();
    }

    @Override
    public void onSaveSuccess(String message) {
        // The condition is true only when mDrugUseMomentAlarmContent is non-null, whatever
        // isUpdate is. Existing drug-use alarms are cancelled and then set again.
        if ((isUpdate || !Utility.isNull(mDrugUseMomentAlarmContent)) && !Utility.isNull(mDrugUseMomentAlarmContent)) {
            mAlarmUtility.cancelDrugUseAlarm();
            mAlarmUtility.setDrugUseAlarm();
        }
        super.onSaveSuccess(message);
    }

    @Override
    public void initHeadView() {
        initActionBar();
        // The delete button gets its click listener only when editing; otherwise it is hidden.
        if (isUpdate) {
            mActionBar.setNavTitle("修改用药记录");
            mEffectBtnDelete.setVisibility(View.VISIBLE);
            mEffectBtnDelete.setOnClickListener(this);
        } else {
            mActionBar.setNavTitle("添加用药记录");
            mEffectBtnDelete.setVisibility(View.GONE);
        }
        // The right action text is handled by onClick the same way as the save button.
        mActionBar.setTextNavRight("保存");
    }

}
