/*
 * Shows the points-task web page and handles the daily sign-in before it loads. initData reads the
 * sign-in time stored for the patient. If that time is not today, it sends the daily-login
 * request, and the response handlers load the page, show a fireworks tip, add a "signed in" label
 * and store the time. Blood or meal record events and score updates mark the page stale so that
 * onResume can call back into its script.
 */
package com.evdetec.patient.mainpage.activity;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.integral.entity.SignInIntegral;
import com.evdetec.patient.integral.event.EventTypeSignStatus;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.BaseTextView;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.view.CoverTipView;
import com.alnedex.pd.view.CoverTipView_;
import com.alnedex.py.web.WebOperateActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EActivity;

@EActivity
public class IntegralTaskActivity extends WebOperateActivity {
	
	/**
	 * Set by the EventBus handlers below; read and cleared in onResume.
	 */
	private boolean isRecordData=false;
	
	@Override
	public void initData() {
		// Time of the last successful sign-in, stored under the patient's user ID string; when
		// nothing is stored, the default 0 is read.
		long signTime=CommonUtility.SharedPreferencesUtility.getLong(activity, mPatient.getUserIdStr(), 0);
		boolean isToday=CommonUtility.CalendarUtility.isToday(signTime);
		// If the patient already signed in today, the page loads at once. Otherwise it loads only
		// after the sign-in request returns, because onSuccess and onFail call super.initData().
		if(isToday){
			super.initData();
			addRightSignStatus();
		}else
			getIntegralSignIn();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Blood or meal record events and score updates set this flag while the screen is away, so
		// the page's wtAppCallback runs on return. The flag is cleared after the call, so it runs
		// once per batch of events.
		if(isRecordData){
			isRecordData=false;
			getWebView().loadUrl("javascript:wtAppCallback()");
		}
	}
	
	/**
	 * 签到积分请求(每日登入获得积分)
	 */
	private void getIntegralSignIn(){
		// No parameters are added beyond those of the base post map.
		HashMap<String, Object> params = NetUtility.getJSONPostMap();
		// The result arrives in onSuccess or onFail tagged R.id.request_1, which is how those
		// methods tell this call apart from other requests.
		mRequestInterceptor.request(activity, "/weitang/credits/patients/promotions/daily_login",params, this, R.id.request_1);
	}
	
	@Override
	public void onSuccess(EventTypeRequest event) {
		// Runs for every successful request whatever its tag, so the page loads once the sign-in
		// response is back.
		super.initData();
		switch (event.getTag()) {
		case R.id.request_1:
			List<SignInIntegral> tempList=CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), SignInIntegral.class);
			// Points count as granted only when itemList has at least one item; an empty or
			// missing list stores no time, so the next initData sends the request again.
			if(!CommonUtility.Utility.isNull(tempList)&&tempList.size()>0){
				CoverTipView coverTipView = CoverTipView_.build(activity);
				coverTipView.setImage(R.drawable.icon_sign_in_fireworks);
				coverTipView.setText("打卡成功");
				CommonUtility.UIUtility.addView(activity, coverTipView, R.anim.scale_fade_in, true ,true);
				// The tip closes itself after 2300 ms.
				coverTipView.closeAfterMills(2300);
				addRightSignStatus();
				// With this time saved, the next initData sees today and skips the request.
				CommonUtility.SharedPreferencesUtility.put(activity, mPatient.getUserIdStr(), System.currentTimeMillis());
				// Lets other screens know the sign-in status changed.
				EventBus.getDefault().post(new EventTypeSignStatus());
			}	
			break;
		default:
			break;
		}		
	}



	@Override
	public void onFail(EventTypeRequest event) {
		super.onFail(event);
		switch (event.getTag()) {
		case R.id.request_1:		
			super.initData();
			String errorCode = mApplication.getRespCode(event.getData());
			// Every error code except "-1001" shows a retry toast; that one code stays silent.
			if(!"-1001".equals(errorCode))
				CommonUtility.UIUtility.toast(activity, "没签成哎，再试一次");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the "已签到" label in code, with text sized from size_sp_16 in a box of size_dp_60 by
	 * size_dp_40, and appends it to mLayoutExtend; each call appends another label.
	 */
	void addRightSignStatus(){
		BaseTextView textView=new BaseTextView(activity);
		textView.setText("已签到");
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.black));
		// The unit is COMPLEX_UNIT_PX because getDimensionPixelSize already returns pixels;
		// passing the value as sp would scale it a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.size_sp_16));
		mLayoutExtend.addView(textView);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.size_dp_60), getResources().getDimensionPixelSize(R.dimen.size_dp_40));
		textView.setLayoutParams(params);
	}
	
	private void fetchIntegralStoreUrl(){
		
	}
	
	/**
	 * EventBus calls this on the main thread for posted record events; only blood and meal records
	 * mark the page.
	 */
	public void onEventMainThread(EventTypeRecord event){
		if(event.getTag()==RecordType.BLOOD.intVal()||event.getTag()==RecordType.MEAL.intVal())
			isRecordData=true;
	}
	
	/**
	 * Every score update marks the page, with no filtering.
	 */
	public void onEventMainThread(EventTypeUpdateScore event){
		isRecordData=true;
	}
}
