/*
 * Runs the password-recovery screen, which has two server requests started from one click handler.
 * The SMS button sends the phone number and device id to the verification-code endpoint and tags
 * the call request_3. The reset button checks phone, code and password, then sends them to the
 * recovery endpoint tagged request_1. onSuccess matches each reply by that tag, so the tags must
 * stay in step between the two methods.
 */
package com.evdetec.patient.access;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.AESEncryAndDeEncry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.CountdownTextView;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends WBaseActivity {

	@ViewById(R.id.edit_tel)
	CleanableEditText mEditTel;
	@ViewById(R.id.edit_tel_sms_code)
	CleanableEditText mEditTelValidateCode;
	@ViewById(R.id.edit_password)
	CleanableEditText mEditPassword;
	@ViewById(R.id.btn_get_sms)
	CountdownTextView mBtnGetSms;

	@Override
	@Click({R.id.btn_get_sms, R.id.effectBtn_back, R.id.effectBtn_reset_password})
	public void onClick(View v) {
		// The base handler runs first for every click, before this screen's own cases.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_get_sms:
			String strTelHint = CommonUtility.UIUtility.getText(mEditTel);
			if (CommonUtility.Utility.isNull(strTelHint)) {
				CommonUtility.UIUtility.toast(activity, "手机号码未填写.");
				return;
			}
			// The countdown starts before the request is built, so it runs whether or not the send
			// below succeeds.
			mBtnGetSms.startCount();
			try {
				// the phone number and device id are sent encrypted
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", strTelHint);
				String deviceId = CommonUtility.DeviceInfoUtility.getDeviceId(activity);
				jsonObject.put("device_id", deviceId);
				// The endpoint gets the device id twice: in plain text as "deviceId", and inside
				// the encrypted "para" JSON as "device_id".
				HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
				params.put("deviceId", deviceId);
				params.put("para", AESEncryAndDeEncry.encrypt(jsonObject.toString()));
				params.put("smsType", 2);
				mRequestInterceptor.request(activity, "/weitang/account/verification_code", params, this,
						R.id.request_3);
			} catch (Exception e) {
				// An encryption or JSON failure is only logged; the countdown has already started
				// and no toast is shown.
				e.printStackTrace();
			}
			break;
		case R.id.effectBtn_back:
			finish();
			break;
		case R.id.effectBtn_reset_password:
			// All cases of a switch share one scope, so strTelHint, declared in the SMS case, is
			// reassigned here rather than declared again.
			strTelHint = CommonUtility.UIUtility.getText(mEditTel);
			// The three fields are checked in order, and the first empty one stops the reset with
			// its own toast.
			if (CommonUtility.Utility.isNull(strTelHint)) {
				CommonUtility.UIUtility.toast(activity, "请输入手机号");
				return;
			}
			String strValidate = CommonUtility.UIUtility.getText(mEditTelValidateCode);
			if (CommonUtility.Utility.isNull(strValidate)) {
				CommonUtility.UIUtility.toast(activity, "请输入手机验证码");
				return;
			}
			String strPassword = CommonUtility.UIUtility.getText(mEditPassword);
			if (CommonUtility.Utility.isNull(strPassword)) {
				CommonUtility.UIUtility.toast(activity, "请输入密码");
				return;
			}
			// This params is a new variable because the earlier one lived only inside the try
			// block; the reset uses the PUT map rather than the POST map.
			HashMap<String, Object> params = CommonUtility.Utility.getJSONPutMap();
			params.put("mobile", strTelHint);
			params.put("verificationCode", strValidate);
			params.put("password", strPassword);
			mRequestInterceptor.request(activity, "/weitang/users/public/recover_password", params, this, R.id.request_1);
			break;
		}
	}

	@Override
	public void onSuccess(EventTypeRequest eventTypeRequest) {
		super.onSuccess(eventTypeRequest);
		switch (eventTypeRequest.getTag()) {
		// A successful reset closes the screen, while a sent code only shows a toast so the user
		// can type it in.
		case R.id.request_1:
			CommonUtility.UIUtility.toast(activity, "密码修改成功");
			finish();
			break;
		case R.id.request_3:
			CommonUtility.UIUtility.toast(activity, "验证码发送成功");
			break;
		}
	}

}
