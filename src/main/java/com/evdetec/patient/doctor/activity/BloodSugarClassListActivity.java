/*
 * Loads a paged, pull-to-refresh list of doctors for the service type passed in as an extra and
 * lets the user pick one. The confirm button in the action bar reads the choice from whichever
 * adapter is on screen, posts it as an EventChooseDoctor on the default EventBus and closes the
 * screen. Tapping a row opens that doctor's home page instead of selecting them. Both initAdapter
 * and onClick choose the adapter with the same test, mServiceType == 27, so the two must stay in
 * step.
 */
package com.evdetec.patient.doctor.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.adapter.DoctorServiceTeamAdapter;
import com.evdetec.patient.doctor.adapter.SelectDoctorAdapter;
import com.evdetec.patient.doctor.entity.Service2Doctor;
import com.evdetec.patient.order.event.EventChooseDoctor;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_common_pull_listview)
public class BloodSugarClassListActivity extends BasePullRefreshListViewActivity<Service2Doctor> {
    private DoctorServiceTeamAdapter mAdapter;
    private SelectDoctorAdapter mSelectAdapter;
    @Extra
    int mDoctorId;
    @Extra
    int mServiceType;

    @Override
    protected void onResume() {
        super.onResume();
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10066", "1000", 88));
    }

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("选择医生");
        mActionBar.setTextNavRight("确定");
        // Both adapters are built before initData runs, so whichever one initAdapter returns is
        // already non-null.
        mAdapter = new DoctorServiceTeamAdapter(activity, true, mDoctorId);
        mSelectAdapter = new SelectDoctorAdapter(activity, true, mDoctorId);
        initData();
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        // mServiceType is sent as the serviceType query parameter, so the server filters the list
        // by the same value that picks the adapter.
        params.put("serviceType", mServiceType);
        return params;
    }

    @Override
    public String initUrl() {
        return "/weitang/services/patients/fetch_services/v3";
    }

    @Override
    public int initPageSize() {
        return 20;
    }


    @Override
    public TAdapter<Service2Doctor> initAdapter() {
        // The same test as in onClick: a mServiceType of 27 shows DoctorServiceTeamAdapter, and
        // any other value such as 0 shows SelectDoctorAdapter.
        return mServiceType == 27 ? mAdapter : mSelectAdapter;
    }


    @Override
    @Click({R.id.ll_nav_right})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                Service2Doctor service2Doctor = mServiceType == 27 ? mAdapter.getService2Doctor() : mSelectAdapter.getService2Doctor();
                // With no doctor selected, the screen stays open and only a toast is shown.
                if (!CommonUtility.Utility.isNull(service2Doctor)) {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10066", "1001", 243, CommonUtility.formatString(service2Doctor.doctorId)));
                    // The choice is posted before finish, so subscribers get it while this screen
                    // is closing.
                    EventBus.getDefault().post(new EventChooseDoctor(service2Doctor));
                    activity.finish();
                } else {
                    CommonUtility.UIUtility.toast(activity, "请选择一个医生");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onListViewItemClick(Service2Doctor t) {
        // doctorId is turned into a string and parsed to fit the long extra; a value that is not
        // numeric text would throw NumberFormatException.
        BaseDoctorHomeActivity_.intent(activity).mDoctorId(Long.parseLong(t.doctorId + "")).mServiceType(mServiceType).start();
    }
}
