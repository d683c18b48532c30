/*
 * Shows a paged list of doctors filtered by province and speciality, and reloads when either
 * filter view reports a choice. The type from the fragment arguments is sent with each request and
 * picks the label reported when a row is tapped. Tapping a row opens that doctor's home screen. A
 * filter change edits the shared request parameters and then triggers a pull refresh.
 */
package com.evdetec.patient.doctor.fragment;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.activity.DoctorHomeActivity_;
import com.evdetec.patient.doctor.adapter.DoctorTeamAdapter;
import com.evdetec.patient.doctor.view.DoctorFilterView;
import com.evdetec.patient.doctor.view.DoctorSpecialityView;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.fragment.BasePullRefreshListViewFragment;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.activity_common_pull_listview)
public class DoctorTeamFragment extends BasePullRefreshListViewFragment<Doctor> implements DoctorFilterView.OnProvinceSelectedListener, DoctorSpecialityView.OnSpecialitySelectedListener {
    DoctorFilterView mLeftView;
    DoctorSpecialityView mRightView;
    private int mType;
    ActionInfo mActionInfo = new ActionInfo(11);

    @Override
    @AfterViews
    public void initData() {
        initActionBar();
        mActionBar.setVisibility(View.GONE);
        // The filter views are looked up in the host activity, not in this fragment's layout, so
        // the activity must contain left_view and right_view. The arguments must also carry
        // "type".
        mLeftView = (DoctorFilterView) getActivity().findViewById(R.id.left_view);
        mRightView = (DoctorSpecialityView) getActivity().findViewById(R.id.right_view);
        mRightView.setOnSpecialitySelectedListener(this);
        mLeftView.setOnProvinceSelectedListener(this);
        mType = getArguments().getInt("type");
        super.initData();
    }

    @Override
    public HashMap<String, Object> initParams() {
        // Province and speciality are added only when the filter views hold a choice; type and the
        // page size (20) are always sent.
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMapWithoutEncrypt(fragment);
        String area = mLeftView.getCurrentChooseProvince();
        if (!CommonUtility.Utility.isNull(area)) {
            params.put("province", area);
        }
        String specialty = mRightView.getCurrentChooseGoodAt();
        if (!CommonUtility.Utility.isNull(specialty)) {
            params.put("specialty", specialty);
        }
        params.put("type", mType);
        params.put("size", mPageSize);
        return params;
    }

    @Override
    public String initUrl() {
        return "/weitang/doctors/public/patients/search/province_and_specialty";

    }

    @Override
    public TAdapter<Doctor> initAdapter() {
        return new DoctorTeamAdapter(activity);
    }

    @Override
    public void onListViewItemClick(Doctor doctor) {
        // The same ActionInfo is reused across clicks, so a type other than 1, 2 or 3 leaves
        // param1 as it was set by the previous click.
        switch (mType) {
            case 1:
                mActionInfo.param1 = "doctor";
                break;
            case 2:
                mActionInfo.param1 = "dietitian";
                break;
            case 3:
                mActionInfo.param1 = "team_byb";
                break;
        }
        // The click is reported even when the doctor is null; only the navigation is skipped.
        WApplication.mReport.saveOnClick(activity, mActionInfo);
        if (!CommonUtility.Utility.isNull(doctor)) {
            DoctorHomeActivity_.intent(activity).mDoctor(doctor).start();
        }
    }

    @Override
    public int initPageSize() {
        return 20;
    }

    @Override
    public void onProvinceSelected(String mArea) {
        // An empty choice or "全部" (all) removes the province filter instead of sending it.
        if (!CommonUtility.Utility.isNull(mArea) && !"全部".equals(mArea)) {
            mParams.put("province", mArea);
        } else {
            mParams.remove("province");
        }
        conditionQuery();
    }

    @Override
    public void onSpecialitySelected(String specialty) {
        // The same rule applies to speciality: an empty choice or "全部" drops the filter.
        if (!CommonUtility.Utility.isNull(specialty) && !"全部".equals(specialty)) {
            mParams.put("specialty", specialty);
        } else {
            mParams.remove("specialty");
        }
        conditionQuery();
    }

    /**
     * 查询条件的查询
     */
    private void conditionQuery(){
        // A pull refresh reloads the list with the updated mParams.
        mPullRefreshListView.doPullRefreshing(true);
    }
}
