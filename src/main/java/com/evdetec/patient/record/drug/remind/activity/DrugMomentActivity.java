/*
 * Edits one dose-and-time entry of a drug reminder and sends the result back over the default
 * EventBus. initData fills the form from the entry it is given. It hides the dose row when the
 * drug reports isOther. onClick checks the input and posts an EventTypeDrugUseMoment that carries
 * the same entry object with its fields updated. The delete button instead posts an event flagged
 * isDel. The activity finishes after either event. The time row opens a wheel picker, and
 * onValueSelected writes the chosen time into that row, where the save step reads it back.
 */
package com.evdetec.patient.record.drug.remind.activity;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.drug.remind.content.DrugUseMomentAlarmContent;
import com.evdetec.patient.record.drug.remind.event.EventTypeDrugUseMoment;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.db.entity.Drug;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_drug_moment)
public class DrugMomentActivity extends WBaseActivity implements ThreeWheelView.OnWheelValueSelectedListener {
    /**
     * Both extras must be non-null, because initData dereferences them without checking.
     */
    @Extra
    DrugUseMomentAlarmContent mDrugUseMomentAlarmContent;
    @Extra
    Drug mDrug;

    @ViewById(R.id.edit_drug_dose)
    EditText mEditDrugUnit;
    @ViewById(R.id.itemLayout_moment)
    ItemLayout mItemLayoutMoment;
    @ViewById(R.id.btn_delete)
    View mBtnDelete;
    @ViewById(R.id.text_drug_unit)
    TextView mTextDrugUnit;
    @ViewById(R.id.rl_drug_dose)
    View mLayoutDrugDose;


    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setNavTitle("剂量和时间");
        mActionBar.setTextNavRight("保存");
        if (mDrug.isOther()) {
            mLayoutDrugDose.setVisibility(View.GONE);
        } else {
            mEditDrugUnit.setText(mDrugUseMomentAlarmContent.drug_dose);
            // The unit label keeps its layout text when the unit is empty by isNull or is a lone
            // dash after trimming.
            if (!CommonUtility.Utility.isNull(mDrug.getUnit()) && !"-".equals(mDrug.getUnit().trim())) {
                mTextDrugUnit.setText(mDrug.getUnit());
            }
        }
        mItemLayoutMoment.getTextRight1().setText(mDrugUseMomentAlarmContent.moment);
        mBtnDelete.setVisibility(View.VISIBLE);
        CommonUtility.UIUtility.setEditTextSection2End(mEditDrugUnit);
        CommonUtility.UIUtility.showKeyboard(mEditDrugUnit);
    }

    @Override
    @Click({R.id.btn_delete, R.id.itemLayout_moment})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_nav_right:
                // For drugs where isOther is true, the dose stays "-1" and is saved as is, since
                // there is no dose field to read.
                String strDrugDose = "-1";
                if (!mDrug.isOther()) {
                    strDrugDose = CommonUtility.UIUtility.getText(mEditDrugUnit);
                    if (CommonUtility.Utility.isNull(strDrugDose)) {
                        CommonUtility.DialogUtility.tip(activity, "请输入用药剂量");
                        return;
                    } else {
                        double dose;
                        // Text that does not parse becomes -1, so it falls into the same rejection
                        // as zero or negative values. For example, "0" and "abc" are refused,
                        // "100" passes, and "100.5" is refused.
                        try {
                            dose = Double.parseDouble(strDrugDose);
                        } catch (NumberFormatException e) {
                            dose = -1;
                        }
                        if (dose <= 0 || dose > 100) {
                            CommonUtility.DialogUtility.tip(activity, "请输入0-100以内的数字");
                            return;
                        }
                    }
                }
                // The moment is read back from the row text, which initData seeded and
                // onValueSelected may have overwritten.
                String strMoment = CommonUtility.UIUtility.getText(mItemLayoutMoment.getTextRight1());
                if (CommonUtility.Utility.isNull(strMoment)) {
                    CommonUtility.DialogUtility.tip(activity, "请选择用药时间");
                    return;
                }
                // The new values are written onto the received entry object itself, and that
                // object becomes the event content.
                mDrugUseMomentAlarmContent.drug_dose = strDrugDose;
                mDrugUseMomentAlarmContent.moment = strMoment;
                EventTypeDrugUseMoment eventTypeDrugUseMoment = new EventTypeDrugUseMoment();
                eventTypeDrugUseMoment.content = mDrugUseMomentAlarmContent;
                EventBus.getDefault().post(eventTypeDrugUseMoment);
                finish();
                break;
            case R.id.itemLayout_moment:
                // The keyboard shown in initData is closed before the time picker opens.
                CommonUtility.UIUtility.hideKeyboard(mEditDrugUnit);
                mWheelViewUtility.showTime(activity, "选择用药时间",
                        mItemLayoutMoment.getTextRight1(), ":", this);
                break;

            case R.id.btn_delete:
                EventTypeDrugUseMoment eventDel = new EventTypeDrugUseMoment();
                // The delete event carries no content, so the receiver has only the isDel flag to
                // act on.
                eventDel.isDel = true;
                EventBus.getDefault().post(eventDel);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... values) {
        // Joins the first two wheel values with a colon. For example, 8 and 30 give "8:30". No
        // padding is added here, so each part appears exactly as the wheel supplies it.
        StringBuilder time = new StringBuilder();
        time.append(values[0].toString());
        time.append(":");
        time.append(values[1]);
        targetTextView.setText(time);
    }

    @AfterTextChange(R.id.edit_drug_dose)
    void onAfterTextChange(TextView tv, Editable editable) {
        // Runs after every change to the dose text and passes 1 to numLimit on the live Editable.
        CommonUtility.UIUtility.numLimit(editable, 1);
    }
}
