/*
 * Monitoring-plan tile that inflates view_home_plan_monitor, caches the current patient and then
 * fetches the patient's monitoring plan. When the plan exists and has a measuring point for today,
 * the container shows it; otherwise the tips view is shown. refreshData repeats the fetch. A tap
 * opens either the system plan list or the patient's own plan, depending on the cached plan id.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.api.IMyMonitoringPlan;
import com.alnedex.pd.db.entity.Monitor;
import com.alnedex.pd.patient.activity.MyMonitoringPlanActivity_;
import com.alnedex.pd.patient.activity.SystemMonitorPlanListActivity_;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;

import org.androidannotations.annotations.EViewGroup;
import org.json.JSONObject;

@EViewGroup
public class HomePlanMonitorView
        extends LinearLayout
        implements View.OnClickListener
{
    View mTextTips;
    View mLayoutDataContainer;
    TextView mTextValue;
    /**
     * Taken once in init and used only by onClick, while initData reads a fresh user entity on
     * every call.
     */
    Patient mPatient;

    public HomePlanMonitorView(Context context)
    {
        super(context);
        init();
    }

    public HomePlanMonitorView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_home_plan_monitor, this);
        mLayoutDataContainer = findViewById(R.id.mLayoutDataContainer);
        mTextTips = findViewById(R.id.mTextTips);
        mTextValue = (TextView) findViewById(R.id.mTextValue);
        mPatient = UserUtility_.getInstance_(getContext()).getUserEntity();
        setOnClickListener(this);

        initData();
    }

    public void initData()
    {
        final Patient patient = UserUtility_.getInstance_(getContext()).getUserEntity();
        // Only a positive plan id triggers the request; zero or a negative id shows the tips view
        // without a network call.
        if (patient.monitorPlanId > 0)
        {
            ApiProcess_ apiProcess = ApiProcess_.getInstance_(getContext());
            // Only onSuccess is handled here, so when the call fails the views keep whatever state
            // they had.
            apiProcess.executeWithoutShowErrorAndDialog(getContext(), ServiceManager.createService(getContext(), IMyMonitoringPlan.class).getMonitorPlan(patient.getUserId(), patient.monitorPlanId), new OnApiCallBackListener<JSONObject>()
            {
                @Override
                public void onSuccess(JSONObject e)
                {
                    // The plan is read from the "domain" object of the response, and a conversion
                    // that yields null is treated as having no plan.
                    Monitor monitor = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(e.optJSONObject("domain"), Monitor.class);
                    if (monitor != null)
                    {
                        String measuringPoint = monitor.getTodayMeasuringPoint();
                        if (TextUtils.isEmpty(measuringPoint))
                            hideData();
                        else
                        {
                            // Both visibilities are set explicitly, so a refresh after hideData
                            // brings the container back.
                            mLayoutDataContainer.setVisibility(View.VISIBLE);
                            mTextTips.setVisibility(View.GONE);
                            mTextValue.setText(measuringPoint);
                        }
                    } else
                        hideData();
                }
            });
        } else
            hideData();
    }

    @Override
    public void onClick(View v)
    {
        // Uses the cached patient: a plan id of 0 opens the system plan list, and any other value,
        // including a negative one, opens the patient's own plan.
        if (mPatient.getMonitorPlanId() == 0)
            SystemMonitorPlanListActivity_.intent(getContext()).mPatient(mPatient)
                    .start();
        else
            MyMonitoringPlanActivity_.intent(getContext()).mPatient(mPatient)
                    .start();
    }

    /**
     * Public hook that repeats the fetch against the current user entity.
     */
    public void refreshData()
    {
        initData();
    }

    private void hideData()
    {
        mLayoutDataContainer.setVisibility(View.GONE);
        mTextTips.setVisibility(View.VISIBLE);
    }
}
