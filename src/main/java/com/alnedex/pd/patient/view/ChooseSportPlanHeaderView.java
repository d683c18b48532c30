/*
 * Header for a sport-plan choice list, whose content is inflated from a layout into this
 * LinearLayout by afterInject rather than by the constructors.
 */
package com.alnedex.pd.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class ChooseSportPlanHeaderView extends LinearLayout {

    public ChooseSportPlanHeaderView(Context context) {
        super(context);
    }

    public ChooseSportPlanHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ChooseSportPlanHeaderView_ calls this during construction; a plain instance of this class
     * never runs it by itself and stays empty.
     */
    @AfterInject
    public void afterInject() {
        CommonUtility.UIUtility.inflate(R.layout.view_choose_sport_plan_header, this);
    }

}
