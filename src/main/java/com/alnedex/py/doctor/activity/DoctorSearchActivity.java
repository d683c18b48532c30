/*
 * Lets the user type a keyword and shows matching doctors from the doctor search path in a
 * pull-to-refresh list of 20 items per page. isAutoLoading returns false, and the "query"
 * parameter is set only when the search button is clicked. That click puts the text into mParams,
 * refreshes the list, hides the keyboard and reports the term. Tapping a result reports it and
 * opens that doctor's home page.
 */
package com.alnedex.py.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.doctor.adapter.DoctorTeamAdapter;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DoctorSearchActivity extends BasePullRefreshListViewActivity<Doctor> {

	@ViewById EditText mEditSearch;
	
	//上报页面访问
    @Override
    protected void onResume() {
        super.onResume();
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10048", "1000", 88));
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_search);
	}

	@Override
	@AfterViews
	public void initData () {
		initActionBar();
		mActionBar.setNavTitle("搜索医生");
		
		// The keyboard is opened right away so the user can type without tapping the field first.
		CommonUtility.UIUtility.showKeyboard(mEditSearch);
		
		findViewById(R.id.effectBtn_search).setOnClickListener(this);
		
		super.initData();
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.effectBtn_search) {
			String search = CommonUtility.UIUtility.getText(mEditSearch);
			// Empty input only shows a tip; params and list stay unchanged.
			if (TextUtils.isEmpty(search)) {
				CommonUtility.DialogUtility.tip(activity, "请输入医生关键词");
			} else {
				// Each search replaces the previous "query" value in the same params map.
				mParams.put("query", search);
				mPullRefreshListView.doPullRefreshing(true);
				CommonUtility.UIUtility.hideKeyboard(mEditSearch);
				PYApplication.mReport.saveOnClick(activity,new ActionInfo("10048", "1001", 240, search));
			}
		}
	}

	@Override
	public Params initParams() {
		Params params = NetUtility.getJSONGetMap();
		// Kept equal to initPageSize; change both together so the requested size matches the page
		// size the list expects.
		params.put("size", 20);
		return params;
	}

	@Override
	public String initUrl() {
		return PYConstants.URL.REQUEST_SEARCH_DOCTOR_BY_NAME;
	}

	@Override
	public boolean isAutoLoading() {
		return false;
	}

	@Override
	public int initPageSize() {
		return 20;
	}

	@Override
	public TAdapter<Doctor> initAdapter() {
		return new DoctorTeamAdapter (activity);
	}

	@Override
	public void onListViewItemClick(Doctor doctor) {
		// The report uses the field's current text, which can differ from the query that loaded
		// the list if the user edited it after searching.
		PYApplication.mReport.saveOnClick(activity,new ActionInfo("10048", "1002", 50, CommonUtility.formatString(doctor.getUserId()), CommonUtility.UIUtility.getText(mEditSearch)));
		BaseDoctorHomeActivity_.intent(activity).mDoctorId(doctor.getUserId()).start();
	}

}
