/*
 * Runs the phone-number step of registration: it requests an SMS code, registers the account, or
 * lets a user coming from step one skip the account and go to the main screen. Requests are tagged
 * with ids and their replies come back in onSuccess and onFail by tag. After registration
 * succeeds, a patient carried over from step one is uploaded as a profile before the welcome
 * screen opens; without one, step one is started in profile-only mode.
 */
package com.evdetec.patient.access.register.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.access.register.BaseLoginActivity;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.AESEncryAndDeEncry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.CountdownTextView;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 注册第二步 手机号注册账号
 */
@EActivity(R.layout.activity_register2)
public class Register2Activity extends BaseLoginActivity {
    @ViewById(R.id.edit_tel)
    CleanableEditText mEditTel;
    @ViewById(R.id.btn_get_sms)
    CountdownTextView mBtnGetSms;
    @ViewById(R.id.edit_tel_sms_code)
    CleanableEditText mEditTelValidateCode;
    @ViewById(R.id.edit_password)
    CleanableEditText mEditPassword;
    @ViewById(R.id.edit_invitation)
    CleanableEditText mEditInvitation;
    /**
     * Skip-account button; hidden in initData when no patient was passed from step one, since
     * skipping saves that patient.
     */
    @ViewById(R.id.effectBtn_no_login)
    View mEffectBtnNoLogin;
    @Extra
    public boolean isNewUser;
    /**
     * Click report for the register button; initData changes its code and parameter for new users.
     */
    ActionInfo mActionInfo = new ActionInfo(15);

    @AfterViews
    void initData() {
        // mRegisterPatient is filled when step one opens this screen; without it there is no
        // profile to save, so skipping is not offered.
        if (CommonUtility.Utility.isNull(mRegisterPatient)) {
            mEffectBtnNoLogin.setVisibility(View.GONE);
        }
        if (isNewUser) {
            mActionInfo.action_code = 39;
            mActionInfo.param1 = "reg_click";
        }
    }

    @Override
    @Click({R.id.btn_get_sms, R.id.effectLayout_login_forward, R.id.effectBtn_no_login, R.id.effectBtn_back,
            R.id.effectBtn_register})
    public void onClick(View v) {
        // The base class handles the click first; the cases below then act on the same view.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.effectBtn_back:
                finish();
                break;
            case R.id.effectLayout_login_forward:
                LoginActivity_.intent(activity).start();
                break;
            case R.id.btn_get_sms:
                String tel = CommonUtility.UIUtility.getText(mEditTel);
                if (CommonUtility.Utility.isNull(tel)) {
                    CommonUtility.UIUtility.toast(activity, "手机号码未填写");
                    break;
                }
                // The countdown starts before the request is built; if the request fails, onFail
                // resets it under request_3.
                mBtnGetSms.startCount();
                try {
                    // Mobile and device id go out as an encrypted JSON string in para, with the
                    // device id also sent in plain.
                    JSONObject mJSONParam = new JSONObject();
                    mJSONParam.put("mobile", tel);
                    String deviceId = CommonUtility.DeviceInfoUtility.getDeviceId(activity);
                    mJSONParam.put("device_id", deviceId);
                    HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
                    params.put("deviceId", deviceId);
                    params.put("para", AESEncryAndDeEncry.encrypt(mJSONParam.toString()));
                    params.put("smsType", 1);

                    mRequestInterceptor.request(activity, "/weitang/account/verification_code", params, this, R.id.request_3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.effectBtn_no_login: { //跳过账号注册
                // Skipping stores the step-one patient locally, marks first use as done and the
                // merge flag as set, and enters the main screen as a first login.
                mUserSecret.saveUserSecret(mRegisterPatient);
                CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_ISFIRST_USE", false);
                CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_ISMERGER_USRESECRET", true);
                isFirstLogin = true;
                go2MainActivity();
                break;
            }
            case R.id.effectBtn_register:
                // The click is reported before validation, so rejected attempts are counted too.
                WApplication.mReport.saveOnClick(this, mActionInfo);
                tel = CommonUtility.UIUtility.getText(mEditTel);
                if (CommonUtility.Utility.isNull(tel)) {
                    CommonUtility.UIUtility.toast(activity, "请输入手机号");
                    break;
                }
                String smsCode = CommonUtility.UIUtility.getText(mEditTelValidateCode);
                if (CommonUtility.Utility.isNull(smsCode)) {
                    CommonUtility.UIUtility.toast(activity, "请输入手机验证码");
                    break;
                }
                String password = CommonUtility.UIUtility.getText(mEditPassword);
                if (CommonUtility.Utility.isNull(password)) {
                    CommonUtility.UIUtility.toast(activity, "请输入密码");
                    break;
                }
                // Passwords shorter than six characters are rejected, e.g. 12345; no upper limit
                // is checked here.
                if (password.length() < 6) {
                    CommonUtility.UIUtility.toast(activity, "请输入有效的密码，长度不低于6位");
                    break;
                }
                String invitation = CommonUtility.UIUtility.getText(mEditInvitation);
                // The local user is updated with the step-one patient before the register request
                // is sent.
                mUserUtility.updateLocalUser(mRegisterPatient);
                HashMap<String, Object> params = CommonUtility.Utility.getJSONPostMap();
                params.put("phoneNum", tel);
                params.put("verificationCode", smsCode);
                params.put("password", password);
                params.put("role", 3);
                params.put("deviceId", CommonUtility.DeviceInfoUtility.getDeviceId(activity));
                params.put("phoneNum", tel);
                // The referee field is sent only when an invitation code was typed.
                if (!CommonUtility.Utility.isNull(invitation)) {
                    params.put("referee", invitation);
                }
                // Reply is handled in onSuccess under request_1.
                mRequestInterceptor.request(activity, "/weitang/account/register", params, this, R.id.request_1);
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest mEvent) {
        super.onSuccess(mEvent);
        switch (mEvent.getTag()) {
            case R.id.request_1:
                // With a step-one patient, its profile fields are uploaded under request_4;
                // without one, step one opens in profile-only mode to collect them.
                if (!CommonUtility.Utility.isNull(mRegisterPatient)) {
                    HashMap<String, Object> mParams = CommonUtility.Utility.getJSONPostMap();
                    mParams.put("name", mRegisterPatient.name);
                    mParams.put("gender", mRegisterPatient.gender);
                    mParams.put("currentHeight", mRegisterPatient.currentHeight);
                    mParams.put("currentWeight", mRegisterPatient.currentWeight);
                    mParams.put("birthday", mRegisterPatient.birthday);
                    mParams.put("diabetesType", mRegisterPatient.diabetesType);
                    mParams.put("isDiagnose", mRegisterPatient.isDiagnose);
                    mParams.put("BMI", mRegisterPatient.BMI);

                    mRequestInterceptor.request(activity, "/weitang/patients/update_profile", mParams, this, R.id.request_4);
                } else {
                    Register1Activity_.intent(activity).isJustProfile(true).start();
                }
                break;
            case R.id.request_3:
                CommonUtility.UIUtility.toast(activity, "验证码发送成功");
                break;
            case R.id.request_4:
                // The welcome screen opens only if isGo2Welcome, from the base class, is still
                // false.
                if (!isGo2Welcome) {
                    WelcomeAlneDexActivity_.intent(activity).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(EventTypeRequest mEvent) {
        super.onFail(mEvent);
        switch (mEvent.getTag()) {
            case R.id.request_3:
                // A failed code request resets the countdown so the user can ask again at once.
                mBtnGetSms.reset();
                break;
        }
    }
}
