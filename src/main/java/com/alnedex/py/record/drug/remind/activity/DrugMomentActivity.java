/*
 * Edits the dose and time of one drug-use reminder moment, starting from a Medicine and a
 * DrugUseMomentAlarmContent passed in as extras, and hands the result back through EventBus before
 * closing. afterViews fills the form from those extras and wires the click handlers. Saving
 * validates the dose (skipped for drugs marked as other) and the time, writes both into the passed
 * content and posts an EventTypeDrugUseMoment. Deleting posts the same event type with isDel set
 * instead. The time is picked on a wheel whose selection comes back through onValueSelected into
 * the moment row's right text.
 */
package com.alnedex.py.record.drug.remind.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.wheel.utility.ThreeWheelView;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.remind.content.drug.DrugUseMomentAlarmContent;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;
import com.alnedex.py.record.drug.remind.event.EventTypeDrugUseMoment;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DrugMomentActivity extends PYBaseActivity implements ThreeWheelView.OnWheelValueSelectedListener {

    @ViewById ItemLayout    mItemLayoutMoment;
    @ViewById EditText      mEditDrugUnit;
    @ViewById TextView      mTextDrugUnit;
    @ViewById View          mLayoutDrugDose;
    @ViewById View          mBtnDelete;
    
    @Extra Medicine                                                 mDrug;
    @Extra DrugUseMomentAlarmContent                                mDrugUseMomentAlarmContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_moment);
    }

    @AfterViews void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("剂量和时间");
        mActionBar.setTextNavRight("保存");

        // Drugs marked as other take no dose, so the dose row is hidden and saving sends "-1" as
        // the dose.
        if (mDrug.isOther()) {
            mLayoutDrugDose.setVisibility(View.GONE);
        } else {
            mEditDrugUnit.setText(mDrugUseMomentAlarmContent.getDrugDose());
            
            // A null unit or a unit of "-" leaves the unit label as the layout set it.
            if (!Utility.isNull(mDrug.getUnit()) && !"-".equals(mDrug.getUnit().trim()))
                mTextDrugUnit.setText(mDrug.getUnit());
        }

        mItemLayoutMoment.getTextRight1().setText(mDrugUseMomentAlarmContent.getMoment());
        
        mBtnDelete.setVisibility(View.VISIBLE);

        UIUtility.setEditTextSection2End(mEditDrugUnit);
        UIUtility.showKeyboard(mEditDrugUnit);
        
        mItemLayoutMoment.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    @AfterTextChange void mEditDrugUnit(TextView editText, Editable s) {
        UIUtility.numLimit(s, 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.ll_nav_right: {
            // This "-1" is only kept for other drugs, because every other drug overwrites it with
            // the typed text before any check.
            String drugDose = "-1";

            if (!mDrug.isOther()) {
                drugDose = UIUtility.getText(mEditDrugUnit);

                if (Utility.isNull(drugDose)) {
                    DialogUtility.tip(activity, "请输入用药剂量");
                    return;
                } else {
                    double dose;
                    // Text that does not parse becomes -1 so it fails the range check below. For
                    // example, "abc" gives -1 and is rejected, "0" is rejected, "100" is accepted
                    // and "100.5" is rejected.
                    try {
                        dose = Double.parseDouble(drugDose);
                    } catch (NumberFormatException e) {
                        dose = -1;
                    }
                    
                    if (dose <= 0 || dose > 100) {
                        DialogUtility.tip(activity, "请输入0-100以内的数字");
                        return;
                    }
                }
            }
            
            String moment = UIUtility.getText(mItemLayoutMoment.getTextRight1());

            if (Utility.isNull(moment)) {
                DialogUtility.tip(activity, "请选择用药时间");
            } else {
                // The content fields are set only after both the dose and time checks pass, so a
                // rejected save leaves the content unchanged.
                mDrugUseMomentAlarmContent.setDrugDose(drugDose);
                mDrugUseMomentAlarmContent.setMoment(moment);

                EventTypeDrugUseMoment event = new EventTypeDrugUseMoment();
                event.content = mDrugUseMomentAlarmContent;

                EventBus.getDefault().post(event);
                finish();
            }
        }
            break;

        case R.id.mBtnDelete: {
                // The delete event carries no content, only isDel, so the receiver has to know
                // which moment it was editing.
                EventTypeDrugUseMoment event = new EventTypeDrugUseMoment();
                event.isDel = true;
                
                EventBus.getDefault().post(event);
                finish();
            }
            break;

        case R.id.mItemLayoutMoment:
            UIUtility.hideKeyboard(mEditDrugUnit);
            // The wheel targets the moment row's right text and passes this activity as the
            // listener, so the chosen value arrives in onValueSelected.
            mWheelViewUtility.showTime(activity, "选择用药时间", mItemLayoutMoment.getTextRight1(), ":", this);
            break;
        }
    }

    @Override
    public void onValueSelected(TextView targetTextView, Object... value) {
        // The first two selected values are joined with a colon, so 8 and 30 give "8:30". No
        // zero-padding is added here.
        targetTextView.setText(new StringBuilder(value[0].toString()).append(":").append(value[1]));
    }
}
