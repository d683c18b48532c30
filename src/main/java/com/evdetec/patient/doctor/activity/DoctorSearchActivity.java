/*
 * Doctor search screen built on a pull-to-refresh list base class that fetches pages of doctors
 * from a search endpoint. The request map starts from initParams with a page size of 20, and each
 * search button press writes the encoded keyword into the shared mParams under "query" before
 * starting a refresh. Tapping a result logs a click report and opens that doctor's home screen.
 */
package com.evdetec.patient.doctor.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.adapter.DoctorTeamAdapter;
import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.report.ActionInfo;

import java.net.URLEncoder;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_search)
public class DoctorSearchActivity extends BasePullRefreshListViewActivity<Doctor> {

    @ViewById(R.id.img_empty_tip)
    ImageView mImageEmptyTip;
    @ViewById(R.id.edit_keyword)
    EditText mEditSearch;
    @ViewById(R.id.effectBtn_search)
    EffectColorButton mEffectBtnSearch;

    @AfterViews
    @Override
    public void initData() {
        initActionBar();
        mActionBar.setNavTitle("搜索医生");
        CommonUtility.UIUtility.showKeyboard(mEditSearch);
        super.initData();
    }

    @Click(R.id.effectBtn_search)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.effectBtn_search:
            String searchContent = CommonUtility.UIUtility.getText(mEditSearch);
            // A blank keyword shows a tip and returns before mParams is touched, so no request is
            // sent and the previous query stays in place.
            if (TextUtils.isEmpty(searchContent)) {

                CommonUtility.DialogUtility.tip(activity, "请输入医生关键词");
                return;
            }
            // Each search overwrites the previous "query" entry, and the map is updated before the
            // refresh below so the new request carries the new keyword.
            mParams.put("query", URLEncoder.encode(searchContent));
            mPullRefreshListView.doPullRefreshing(true);
            CommonUtility.UIUtility.hideKeyboard(mEditSearch);
            break;
        }
    }

    @Override
    public String initUrl() {
        return "/weitang/doctors/public/patients/search";
    }

    @Override
    public TAdapter<Doctor> initAdapter() {
        return new DoctorTeamAdapter(activity);
    }

    @Override
    public void onListViewItemClick(Doctor doctor) {
        // The click is reported before navigation, so it is logged even if the next screen fails
        // to open.
        WApplication.mReport.saveOnClick(activity, new ActionInfo(50,"search"));
        DoctorHomeActivity_.intent(activity)
            .mDoctor(doctor)
            .start();
    }

    @Override
    public HashMap<String, Object> initParams() {
        // The page size comes from initPageSize, so the "size" parameter is 20 unless that method
        // changes.
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        params.put("size",initPageSize());
        return params;
    }

    @Override
    public int initPageSize() {
        return 20;
    }

    @Override
    public boolean isAutoLoading() {
        return false;
    }
}
