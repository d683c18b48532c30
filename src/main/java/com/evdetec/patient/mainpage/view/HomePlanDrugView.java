/*
 * Clickable drug-plan tile that inflates view_home_plan_drug into itself through init. A tap
 * anywhere on it opens DrugPlanActivity_ and saves a click report.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.patient.activity.DrugPlanActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class HomePlanDrugView
      extends LinearLayout
      implements View.OnClickListener {

    public HomePlanDrugView(Context context) {
        super(context);
        init();
    }

    /**
     * This constructor does not call init, so an instance made this way gets no layout and no
     * click listener unless init is called separately.
     */
    public HomePlanDrugView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        CommonUtility.UIUtility.inflate(R.layout.view_home_plan_drug, this);
        // The listener is set on the tile itself, so the whole inflated area is the click target.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DrugPlanActivity_.intent(getContext()).start();
        // The report is saved after the start is requested, and the three ActionInfo values are
        // passed through unchanged.
        WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 511));
    }
}
