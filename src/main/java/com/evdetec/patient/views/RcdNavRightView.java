/*
 * Navigation view with three buttons. Grid and line open the blood sugar chart screen at indexes 0
 * and 2, and history opens the health analysis screen. Each tap first saves an ActionInfo through
 * WApplication.mReport and then starts the activity. Only the Context constructor inflates
 * view_rcd_nav_right and sets the listeners; the AttributeSet constructor leaves the view without
 * children or click handling.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.analysis.activity.HealthAnalysisActivity_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class RcdNavRightView extends LinearLayout implements View.OnClickListener {
    /**
     * Looked up in init; all three stay null when the view comes from the AttributeSet
     * constructor.
     */
    View mNavRightRcdGrid;
    View mNavRightRcdLine;
    View mNavRightRcdHistory;

    public RcdNavRightView(Context context) {
        super(context);
        init();
    }

    public RcdNavRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        CommonUtility.UIUtility.inflate(R.layout.view_rcd_nav_right, this);
        mNavRightRcdGrid = findViewById(R.id.mNavRightRcdGrid);
        mNavRightRcdLine = findViewById(R.id.mNavRightRcdLine);
        mNavRightRcdHistory = findViewById(R.id.mNavRightRcdHistory);

        mNavRightRcdGrid.setOnClickListener(this);
        mNavRightRcdLine.setOnClickListener(this);
        mNavRightRcdHistory.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The cases differ only in the ActionInfo's third argument and the activity started. An ID
        // outside the three buttons matches no case and does nothing.
        switch (v.getId()) {
            case R.id.mNavRightRcdGrid:
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1001", 354));
                BloodSugarChartMainActivity_.intent(getContext()).mIndex(0).start();
                break;
            case R.id.mNavRightRcdLine:
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1001", 252));
                BloodSugarChartMainActivity_.intent(getContext()).mIndex(2).start();
                break;
            case R.id.mNavRightRcdHistory:
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1001", 254));
                HealthAnalysisActivity_.intent(getContext()).start();
                break;
        }

    }
}
