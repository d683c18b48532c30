/*
 * Header that shows up to three recommended doctors. inject inflates view_good_doctor_header into
 * this view so the three RecommendDoctorView fields can be bound. After that, initData sends a
 * request for the admin-recommended doctors. On success it turns the first three itemList entries
 * into Doctor objects and hands each one to its own view, with position numbers 1 to 3.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.py.R;

import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EViewGroup
public class ChinaGoodDoctorHeaderView extends LinearLayout {

	@ViewById
	RecommendDoctorView mRecommendDoctorView1;
	@ViewById
	RecommendDoctorView mRecommendDoctorView2;
	@ViewById
	RecommendDoctorView mRecommendDoctorView3;
	
	@Bean
	RequestInterceptor mRequestInterceptor;

	public ChinaGoodDoctorHeaderView(Context context) {
		super(context);
	}

	public ChinaGoodDoctorHeaderView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@AfterInject
	void inject() {
		// Runs before view binding, so the three recommend views already exist when the fields are
		// looked up.
		CommonUtility.UIUtility.inflate(R.layout.view_good_doctor_header, this);
	}
	
	@AfterViews
	void initData(){
		HashMap<String, Object> params = NetUtility.getJSONGetMapNoErrorTipWithoutEncrypt(this);
		RequestHandler handler = new RequestHandler(getContext(), new HandlerCallback() {
			
			@Override
			public void onSuccess(Object response) {
				// optJSONArray returns null when itemList is missing or not an array, and then
				// nothing is updated.
				JSONArray jsonArray = ((JSONObject)response).optJSONArray("itemList");
				if(!CommonUtility.Utility.isNull(jsonArray)){
					// optJSONObject returns null for an index out of range. A two-item list fills
					// views 1 and 2 and leaves view 3 unchanged, and items past the third are
					// ignored.
					JSONObject jsonObject = jsonArray.optJSONObject(0);
					if(!CommonUtility.Utility.isNull(jsonObject)){
						mRecommendDoctorView1.setDoctor(CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject, Doctor.class), 1);
					}
					jsonObject = jsonArray.optJSONObject(1);
					if(!CommonUtility.Utility.isNull(jsonObject)){
						mRecommendDoctorView2.setDoctor(CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject, Doctor.class), 2);
					}
					jsonObject = jsonArray.optJSONObject(2);
					if(!CommonUtility.Utility.isNull(jsonObject)){
						mRecommendDoctorView3.setDoctor(CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject, Doctor.class), 3);
					}
				}
			}
		});
		// The request is sent each time initData runs.
		mRequestInterceptor.requestByHandler("/weitang/doctors/patients/recommendDoctorsByAdmin", params, handler);
	}
}
