/*
 * Shows a pull-to-refresh, sectioned list of doctors from the province-and-specialty query path,
 * filtered by type, province and specialty. The base class drives loading through initParams,
 * initUrl, initAdapter and parseData. Each filter callback edits the shared mParams map, triggers
 * a refresh, then passes the new choice to every registered section view so they all show the same
 * selection. When mCurrentPage is 0, a header row is inserted at the top after the load. User
 * actions are reported through PYApplication.mReport, mostly by reusing the mActionInfo instance.
 */
package com.alnedex.py.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.alnedex.common.activity.BasePullRefreshListViewActivity;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.patient.entity.SpecialityAndCity;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.doctor.adapter.GoodDoctorAdapter;
import com.alnedex.py.doctor.view.ChinaGoodDoctorHeaderView_;
import com.alnedex.py.doctor.view.ChinaGoodDoctorSectionView;
import com.alnedex.py.doctor.view.DoctorFilterView;
import com.alnedex.py.doctor.view.DoctorSpecialityView;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 中国好医生列表
 * 
 */
@EActivity
public class ChinaGoodDoctorActivity extends BasePullRefreshListViewActivity<SectionRow> implements
        ChinaGoodDoctorSectionView.OnDoctorTypeChangedListener, DoctorFilterView.OnProvinceSelectedListener,
        DoctorSpecialityView.OnSpecialitySelectedListener {
	/**
	 * Sent as the "type" request parameter; DIETICIAN_TYPE also sets the adapter's boolean flag in
	 * initAdapter.
	 */
	public static final int DOCTOR_TYPE = 1;
	public static final int DIETICIAN_TYPE = 2;

	/**
	 * Preference key whose value initData parses as a JSON array of SpecialityAndCity entries.
	 */
	public static final String DATA_CITY = "share_pref_data_city_array";

	/**
	 * Injected from the launching intent; when the caller supplies nothing, the list starts with
	 * DOCTOR_TYPE.
	 */
	@Extra
	public int mType = DOCTOR_TYPE;
	/**
	 * Section views register through addSectionView2Stack, and this list is what filter changes
	 * are pushed to.
	 */
	private List<ChinaGoodDoctorSectionView> mSectionViews = new ArrayList<ChinaGoodDoctorSectionView>();
	/**
	 * Shared across reports: each action overwrites action_code and param1 before saving, so any
	 * field not reset carries over from the previous report.
	 */
	ActionInfo mActionInfo = new ActionInfo("10017", "1003");


    public PopupWindow mProvinceListWindow;
    public PopupWindow mExpertiseListWindow;

    /**
     * Stays null when no cities are saved or the saved JSON fails to parse; otherwise index 0 is
     * the "全部" entry added in initData.
     */
    public ArrayList<SpecialityAndCity> mDataCityList;
    public ArrayList<SpecialityAndCity> mDataSpecialityList;

	//上报页面访问
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen counts as another visit.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10017", "1000", 88));
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_pull_section_listview);
	}

	@Override
	@AfterViews
	public void initData() {

		initActionBar();
		mActionBar.setNavTitle("中国好医生");
		mActionBar.setTextNavRight("搜索");
		
		String areAndcitySave = CommonUtility.SharedPreferencesUtility.getString(activity, DATA_CITY, null);
		if (!CommonUtility.Utility.isNull(areAndcitySave)) {
			try {
				mDataCityList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(new JSONArray(areAndcitySave), SpecialityAndCity.class);
				// The "全部" entry is put first; choosing it makes onProvinceSelected remove the
				// province filter rather than send that text.
				SpecialityAndCity entityProvince = new SpecialityAndCity();
				entityProvince.name = "全部";
				mDataCityList.add(0, entityProvince);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Called only after the action bar and city list have been set up.
		super.initData();

	}

	@Override
	public Params initParams() {
		Params params = NetUtility.getJSONCacheGetMap(activity);
		// The first request filters by the type given by the intent extra, or DOCTOR_TYPE by
		// default.
		params.put("type", mType);
		return params;
	}

	@Override
	public String initUrl() {
		return PYConstants.URL.REQUEST_GET_BY_CONDITION_QUERY_DOCTOR;
	}

	@Override
	public TAdapter<SectionRow> initAdapter() {
		return new GoodDoctorAdapter(activity, mType == DIETICIAN_TYPE);
	}

	@Override
	public View initHeaderView() {
		return ChinaGoodDoctorHeaderView_.build(activity);
	}

	@Override
	public List<SectionRow> parseData(JSONObject jData) {

		// A missing or empty array gives an empty list, never null.
		JSONArray jArray = jData.optJSONArray(initRespKey());

		List<SectionRow> list = null;

		if (CommonUtility.Utility.isNull(jArray) || jArray.length() <= 0) {
			list = new ArrayList<SectionRow>();
		} else {
			list = new ArrayList<SectionRow>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jo = jArray.optJSONObject(i);
				// Entries that fail to convert are skipped; each kept doctor becomes a row of kind
				// 0.
				Doctor doctor = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jo, Doctor.class);
				if (!CommonUtility.Utility.isNull(doctor)) {
					SectionRow tab = new SectionRow(0, doctor);
					list.add(tab);
				}
			}
		}

		return list;
	}

	@Override
	public void onSuccess(EventTypeRequest eventTypeRequest) {
		super.onSuccess(eventTypeRequest);
		// 如果初次加载多正常进行，则向列表头添加一个Section之外的布局
		if (mCurrentPage == 0) {
			SectionRow tab = new SectionRow(1);

			mDataSource.add(0, tab);

			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_nav_right:
			mActionInfo.action_code = 171;
			mActionInfo.param1 = "search";
			PYApplication.mReport.saveOnClick(activity, mActionInfo);
			DoctorSearchActivity_.intent(activity).start();
			break;
		}
	}

	@Override
	public void onListViewItemClick(SectionRow entity) {
		mActionInfo.action_code = 60;
		mActionInfo.param1 = "list";
		// Rows without a Doctor fail the null check below and are neither reported nor opened.
		Doctor doctor = (Doctor) entity.obj;
		if (!CommonUtility.Utility.isNull(doctor)) {
			PYApplication.mReport.saveOnClick(activity,new ActionInfo("10017", "1002", 60, CommonUtility.formatString(doctor.getUserId()), "list"));
			BaseDoctorHomeActivity_.intent(activity).mDoctorId(doctor.getUserId()).start();
		}

	}

	@Override
	public void doctorTypeChanged(int type) {
		// Choosing the type already shown does nothing: no reload and no report.
		if (type != mType) {
			mType = type;
			// mParams is updated before the refresh so the reload already uses the new type.
			mParams.put("type", mType);

			mPullRefreshListView.doPullRefreshing(true);

			// 同步各分组视图中的类型选择
			if (mSectionViews.size() > 1) {
				for (ChinaGoodDoctorSectionView view : mSectionViews) {
					view.setRadioButtonPosition(mType);
				}
			}

			mActionInfo.action_code = 171;
			// Any type other than DOCTOR_TYPE or DIETICIAN_TYPE keeps the previous param1.
			if (type == DOCTOR_TYPE) {
				mActionInfo.param1 = "doctor";
			} else if (type == DIETICIAN_TYPE) {
				mActionInfo.param1 = "dietitian";
			}
			PYApplication.mReport.saveOnClick(activity, mActionInfo);
		}
	}

	public void addSectionView2Stack(ChinaGoodDoctorSectionView view) {
		mSectionViews.add(view);
	}

	@Override
	public void onProvinceSelected(String province) {
		// Null or "全部" clears the province filter by removing the key; any other text is sent as
		// is, for example "广东" becomes province=广东.
		if (CommonUtility.Utility.isNull(province) || "全部".equals(province)) {
			mParams.remove("province");
		} else {
			mParams.put("province", province);
		}

		mPullRefreshListView.doPullRefreshing(true);

		// Each view receives the raw value, including null or "全部".
		for (ChinaGoodDoctorSectionView view : mSectionViews) {
			view.setProvince(province);
		}

		mActionInfo.action_code = 171;
		mActionInfo.param1 = "area";
		PYApplication.mReport.saveOnClick(activity, mActionInfo);
	}

	@Override
	public void onSpecialitySelected(String speciality) {
		// Same rule as for province: null or "全部" removes the "specialty" key and any other text
		// sets it.
		if (CommonUtility.Utility.isNull(speciality) || "全部".equals(speciality)) {
			mParams.remove("specialty");
		} else {
			mParams.put("specialty", speciality);
		}

		mPullRefreshListView.doPullRefreshing(true);

		for (ChinaGoodDoctorSectionView view : mSectionViews) {
			view.setSpeciality(speciality);
		}

		mActionInfo.action_code = 171;
		mActionInfo.param1 = "specialty";
		PYApplication.mReport.saveOnClick(activity, mActionInfo);
	}

}
