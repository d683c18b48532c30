package com.alnedex.pd.patient.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.R;
import com.alnedex.pd.i.OnManagementPlanOperationListener;
import com.alnedex.pd.patient.entity.DrugPlan;

/**
 * A drug plan the doctor gave (a system plan): the drug and its unit, and a delete button that,
 * once confirmed, asks the screen to remove the plan. The view carries its plan
 * (getObjFromView).
 */
public class SystemDrugPlanView extends LinearLayout implements View.OnClickListener {

    /** The type of plan this view reports to the listener: a system plan. */
    public static final int TYPE_SYSTEM_PLAN = 0;

    private final TextView mTextDrugPlanName;
    private final TextView mTextDrugPlanUnit;
    private OnManagementPlanOperationListener mListener;

    public SystemDrugPlanView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_drug_management_plan, this);
        mTextDrugPlanName = (TextView) findViewById(R.id.mTextDrugPlanName);
        mTextDrugPlanUnit = (TextView) findViewById(R.id.mTextDrugPlanUnit);
        findViewById(R.id.mBtnDrugPlanDelete).setOnClickListener(this);
    }

    public void setDrugPlan(DrugPlan drugPlan) {
        CommonUtility.UIUtility.setObj2View(this, drugPlan);
        mTextDrugPlanName.setText(drugPlan.getDrugName());
        mTextDrugPlanUnit.setText(drugPlan.getDrugUnit());
    }

    public void setOnManagementPlanOperationListener(OnManagementPlanOperationListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        final DialogExt dialog = CommonUtility.DialogUtility.confirm(getContext(), getResources().getString(R.string.pd_view_drug_plan_delete));
        dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mListener.onDelete(SystemDrugPlanView.this, TYPE_SYSTEM_PLAN);
            }
        });
    }
}
