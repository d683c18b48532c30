/*
 * Meal-plan tile that inflates view_home_plan_meal, finds its parts and then loads the current
 * patient's meal-plan reminder. It shows the reminder's total heat, or a tips view when there is
 * none. operateData is marked to run in the background and showData and hideData on the UI thread,
 * and the underscore subclass overrides them to hand off to those executors. A tap opens
 * FoodPlanActivity_ and saves a click report.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.food.activity.FoodPlanActivity_;
import com.alnedex.pd.remind.content.drug.FoodAlarmContent;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

@EViewGroup
public class HomePlanMealView
    extends LinearLayout
    implements View.OnClickListener
{
    /**
     * These fields are set only by init, so they stay null for instances made with the
     * two-argument constructor.
     */
    View mLayoutDataContainer;
    View mTextTips;
    TextView mTextValue;

    public HomePlanMealView(Context context)
    {
        super(context);
        init();
    }

    public HomePlanMealView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_home_plan_meal, this);
        mLayoutDataContainer = findViewById(R.id.mLayoutDataContainer);
        mTextTips = findViewById(R.id.mTextTips);
        mTextValue = (TextView) findViewById(R.id.mTextValue);
        setOnClickListener(this);
        // The load starts from the constructor, right after the views are found.
        operateData();
    }

    @Background
    public void operateData()
    {
        // The patient id is the user id of the current user entity.
        long patientId = UserUtility_.getInstance_(getContext()).getUserEntity().getUserId();
        Rmd rmd = Rmd.getRmdMealPlan(getContext(), patientId);
        // No meal-plan reminder means no data, and the tips view is shown.
        if (rmd != null)
        {
            final FoodAlarmContent content = rmd.getContent(FoodAlarmContent.class);
            // TextUtils.isEmpty is true for both null and "", so a missing total heat is handled
            // like having no reminder.
            if (TextUtils.isEmpty(content.getTotalHeat()))
            {
                hideData();
                return;
            }
            // Passes the raw string; showData adds the unit.
            showData(content.getTotalHeat());
        } else
            hideData();

    }

    @Override
    public void onClick(View v)
    {
        FoodPlanActivity_.intent(getContext()).start();
        WApplication.mReport.saveOnClick(getContext(),new ActionInfo("10001", "1001", 509));
    }

    @UiThread
    public void showData(String totalHeat)
    {
        // For example, "1800" becomes 1800 followed by the unit label shrunk twice by the nested
        // small tags. Visibility is not touched here, so the container shows only as the layout
        // sets it.
        mTextValue.setText(Html.fromHtml(totalHeat + "<small><small>大卡</small></small>"));

    }

    @UiThread
    public void hideData()
    {
        // Swaps the data container for the tips view.
        mLayoutDataContainer.setVisibility(View.GONE);
        mTextTips.setVisibility(View.VISIBLE);
    }
}
