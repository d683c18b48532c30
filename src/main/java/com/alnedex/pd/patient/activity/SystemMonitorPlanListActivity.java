/*
 * Loads the system monitoring plans from the server into a list and opens a chosen one on the plan
 * screen for mPatient. initViews binds an adapter over mMonitors, then requests the plans under
 * tag request_5; onSuccess refills mMonitors from the reply's itemList and redraws. Each row shows
 * the plan name and a weekly measurement count from countMeasurements.
 */
package com.alnedex.pd.patient.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.db.entity.Monitor;
import com.alnedex.pd.user.entity.Patient;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * The system monitoring plans (~/monitor_plan/patients/system_plans) to choose mPatient's plan
 * from: each with its name and how many measurements a week; a tap shows the plan, to use it.
 */
@EActivity(R.layout.activity_pd_system_monitor_plan_list)
public class SystemMonitorPlanListActivity extends PDBaseActivity {

    public static final String URL_SYSTEM_PLANS = "/weitang/monitor_plan/patients/system_plans";

    @ViewById
    ListView mListMonitorPlan;
    @ViewById
    TextView mTextPlanEmpty;

    /**
     * The adapter wraps this same list, so replies clear and refill it in place rather than
     * replacing it.
     */
    private final List<Monitor> mMonitors = new ArrayList<Monitor>();
    private ArrayAdapter<Monitor> mAdapter;

    /** The patient whose plan is chosen, brought by the intent. */
    @Extra
    public void mPatient(Patient mPatient) {
        // Assigns the inherited mPatient field, which is passed on when a plan is opened.
        this.mPatient = mPatient;
    }

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle(getString(R.string.pd_patient_choose_monitoring_plan));
        mAdapter = new ArrayAdapter<Monitor>(activity, R.layout.item_pd_monitor_plan, R.id.mTextMonitorPlanName, mMonitors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Monitor monitor = getItem(position);
                ((TextView) view.findViewById(R.id.mTextMonitorPlanName)).setText(monitor.name);
                ((TextView) view.findViewById(R.id.mTextMonitorPlanCount))
                        .setText(getString(R.string.pd_patient_monitor_count, countMeasurements(monitor)));
                return view;
            }
        };
        mListMonitorPlan.setAdapter(mAdapter);
        mListMonitorPlan.setEmptyView(mTextPlanEmpty);
        // Sent after the adapter is bound so the reply has a list to fill.
        mRequestInterceptor.request(activity, URL_SYSTEM_PLANS, NetUtility.getJSONGetMap(), this, R.id.request_5);
    }

    /** Measurements a week: the points of all its days. */
    private static int countMeasurements(Monitor monitor) {
        int count = 0;
        // A null week array or an empty day string counts 0.
        if (monitor.weekMeasuringPoints != null) {
            for (String points : monitor.weekMeasuringPoints) {
                if (!TextUtils.isEmpty(points)) {
                    // Each day is split on "、", ",", "，" or "|"; e.g. a day "a,b|c" adds 3 and a
                    // day "a" adds 1, giving 4.
                    count += points.split("[、,，|]").length;
                }
            }
        }
        return count;
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // Only the plan list reply is handled; other tags pass to the base class alone.
        if (event.getTag() == R.id.request_5) {
            mMonitors.clear();
            mMonitors.addAll(CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), Monitor.class));
            mAdapter.notifyDataSetChanged();
        }
    }

    @ItemClick(R.id.mListMonitorPlan)
    void onPlanClick(Monitor monitor) {
        // The plan screen gets both the chosen plan and the patient it is for.
        MonitoringPlanActivity_.intent(activity).mMonitor(monitor).mPatient(mPatient).start();
    }
}
