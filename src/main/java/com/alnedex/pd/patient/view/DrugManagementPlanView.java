package com.alnedex.pd.patient.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.R;
import com.alnedex.pd.drug.activity.DrugTypeActivity_;
import com.alnedex.pd.i.OnManagementPlanOperationListener;
import com.alnedex.pd.patient.entity.DrugPlan;

/**
 * One of the patient's own drug plans: the drug and its unit. Tapping the drug opens the drug
 * picker to put another drug in this plan (the screen is told this view is the one being changed);
 * the delete button, once confirmed, asks the screen to remove the plan. A plan not yet on the
 * server (new, or given another drug) counts as changed.
 */
public class DrugManagementPlanView extends LinearLayout implements View.OnClickListener {

    /** The type of plan this view reports to the listener: the patient's own. */
    public static final int TYPE_OWN_PLAN = 1;

    private final TextView mTextDrugPlanName;
    private final TextView mTextDrugPlanUnit;
    private DrugPlan mDrugPlan;
    private OnManagementPlanOperationListener mListener;

    public DrugManagementPlanView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_drug_management_plan, this);
        mTextDrugPlanName = (TextView) findViewById(R.id.mTextDrugPlanName);
        mTextDrugPlanUnit = (TextView) findViewById(R.id.mTextDrugPlanUnit);
        mTextDrugPlanName.setOnClickListener(this);
        findViewById(R.id.mBtnDrugPlanDelete).setOnClickListener(this);
    }

    public void setDrugPlan(DrugPlan drugPlan) {
        mDrugPlan = drugPlan;
        mTextDrugPlanName.setText(drugPlan.getDrugName());
        mTextDrugPlanUnit.setText(drugPlan.getDrugUnit());
    }

    public DrugPlan getDrugPlan() {
        return mDrugPlan;
    }

    /** Whether the plan has to be sent to the server: it has no server id yet. */
    public boolean isChanged() {
        return mDrugPlan.getId() == null;
    }

    public void setOnManagementPlanOperationListener(OnManagementPlanOperationListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.mTextDrugPlanName) {
            mListener.setCurrentOperatePlanView(this, TYPE_OWN_PLAN);
            DrugTypeActivity_.intent(getContext()).start();
        } else {
            final DialogExt dialog = CommonUtility.DialogUtility.confirm(getContext(), getResources().getString(R.string.pd_view_drug_plan_delete));
            dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    mListener.onDelete(DrugManagementPlanView.this, TYPE_OWN_PLAN);
                }
            });
        }
    }
}
