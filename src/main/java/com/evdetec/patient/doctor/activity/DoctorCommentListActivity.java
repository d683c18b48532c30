/*
 * Paged list of comments for one doctor, 20 per page, whose id arrives as the mDoctorId extra. The
 * base list activity drives loading through the overridden hooks: initUrl puts the id into the
 * request path, initParams supplies the GET parameters plus a report path template, and
 * initAdapter renders each DoctorComment. Tapping an item does nothing.
 */
package com.evdetec.patient.doctor.activity;

import android.graphics.Color;

import com.evdetec.patient.R;
import com.evdetec.patient.doctor.adapter.DoctorCommentAdapter;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.DoctorComment;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_common_pull_listview)
public class DoctorCommentListActivity extends BasePullRefreshListViewActivity<DoctorComment> {

    @Extra long mDoctorId;

    @Override public int initPageSize() {
        return 20;
    }

    @Override
    public void onListViewItemClick(DoctorComment entity) {
    }

    @AfterViews @Override public void initData() {
        super.initData();
        initActionBar();
        mActionBar.setNavTitle("糖友评价");
        mPullRefreshListView.getRefreshableView().setBackgroundColor(Color.WHITE);
    }

    public HashMap<String, Object> initParams() {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        // The report path keeps the {userId} placeholder literally; only initUrl substitutes the
        // real id. For example, mDoctorId 42 gives /weitang/comments/public/patients/doctors/42.
        CommonUtility.Utility.addReportUrl(params, "/comments/public/patients/doctors/{userId}");
        return params;
    }

    public String initUrl() {
        return String.format("/weitang/comments/public/patients/doctors/%s", mDoctorId);
    }

    @Override public TAdapter<DoctorComment> initAdapter() {
        return new DoctorCommentAdapter(activity);
    }
}
