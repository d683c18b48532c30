/*
 * Paged list of doctors, 20 per page, from a fixed search endpoint. The base list activity calls
 * initUrl, initParams and initAdapter, and parseData turns each response into the doctor list
 * while storing the response's domain object as mServiceInfo. Tapping a doctor opens
 * SureServiceActivity_ with that doctor, its service, the "times" type, type 1 and the last stored
 * mServiceInfo.
 */
package com.evdetec.patient.doctor.activity;

import com.evdetec.patient.R;
import com.evdetec.patient.doctor.adapter.DoctorTeamAdapter;
import com.evdetec.patient.doctor.entity.ServiceInfo;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.Doctor;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONObject;

@EActivity(R.layout.activity_common_pull_listview)
public class DoctorGoalListActivity extends BasePullRefreshListViewActivity<Doctor> {

    /**
     * Every parseData call overwrites this, so an item click carries the service info of the most
     * recent response.
     */
    private ServiceInfo mServiceInfo;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("血糖目标医生");
        initData();
    }

    @Override
    public HashMap<String, Object> initParams() {
        return CommonUtility.Utility.getJSONGetMap();
    }

    @Override
    public String initUrl() {
        return "/weitang/doctors/patients/search/bloodsugar_service_on";
    }

    @Override public String initRespKey() {
        return "doctors";
    }

    @Override
    public TAdapter<Doctor> initAdapter() {
        return new DoctorTeamAdapter(activity);
    }

    @Override
    public void onListViewItemClick(final Doctor doctor) {
        SureServiceActivity_.intent(activity).mDoctor(doctor).mExchangeService(doctor.service).mSingleType("times").mServiceInfo(mServiceInfo).mType(1).start();
    }

    @Override public List<Doctor> parseData(JSONObject jsonObject) {
        mServiceInfo = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("domain"), ServiceInfo.class);
        // Doctors are read from domain.doctors rather than the top level, which is the same domain
        // object already parsed into mServiceInfo.
        List<Doctor> tempList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonObject.optJSONObject("domain").optJSONArray("doctors"), Doctor.class);

        return tempList;
    }

    @Override
    public int initPageSize() {
        return 20;
    }
}
