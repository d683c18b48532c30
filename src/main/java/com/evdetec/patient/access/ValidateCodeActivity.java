/*
 * Checks the SMS code sent to the phone number passed in as an extra, for SMS login (mType 1) or
 * password reset (mType 2 or 3). A code is requested as soon as the views are ready, and the user
 * can request it again by text or by voice. The countdown on mBtnGetSMS starts only after a text
 * request succeeds. For login, the code goes through mApiProcess, and a success is handed to the
 * inherited login callback. For reset, the code is sent to the reset endpoint, and on success
 * ResetPasswordActivity opens with the phone number, code and type. Request results arrive in
 * onSuccess and onFail, matched by their request tag ids.
 */
package com.evdetec.patient.access;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.access.register.BaseLoginActivity;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.AESEncryAndDeEncry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CountdownTextView;
import com.alnedex.pd.api.IAccountService;
import com.alnedex.pd.view.ThemeInputView;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_validate_code)
public class ValidateCodeActivity extends BaseLoginActivity implements ThemeInputView.WTextWatcher,
        CountdownTextView.CountdownCallback {
    @Extra
    String mTelephone;

    @ViewById
    TextView mTextValidateCodeTelephone,
            mTextVoiceCode;
    @ViewById
    View mBtnNext;
    @ViewById
    CountdownTextView mBtnGetSMS;
    @ViewById
    ThemeInputView mThemeInputValidateCode;

    @Extra
    int mType;

    /**
     * The code as typed when next was tapped; it is kept so that a successful reset check can pass
     * it on.
     */
    String mValidateCode;

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("验证码");
        mTextValidateCodeTelephone.setText(mTelephone);
        mThemeInputValidateCode.setTextWatcher(this);
        // This activity receives the countdown callback, which reveals the voice code option.
        mBtnGetSMS.setCountdownCallback(this);
        // Sends the first text code request at once, without waiting for a tap.
        getSMSCode(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10104", "1000", 88));
    }


    @Override
    @Click({R.id.mBtnNext, R.id.mBtnGetSMS, R.id.mTextVoiceCode})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.mBtnGetSMS:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10104", "1001", 290));
                getSMSCode(false);
                break;
            case R.id.mBtnNext:
                // The button is disabled before the request so repeated taps do not resubmit. The
                // login and reset failure callbacks re-enable it.
                mBtnNext.setEnabled(false);
                mValidateCode = CommonUtility.UIUtility.getText(mThemeInputValidateCode.getEditTextView());
                if (CommonUtility.Utility.isNull(mValidateCode)) {
                    CommonUtility.UIUtility.toast(activity, "请输入验证码");
                    break;
                }
                // For login, a failure re-enables next and records a failure report; a success
                // hands the data to the inherited listener and records a success report.
                if (mType == 1) {
                    mApiProcess.execute(activity, ServiceManager.createService(activity, IAccountService.class)
                                    .loginBySMS(NetUtility.getParams()
                                                    .params("verificationCode", mValidateCode)
                                                    .params("phoneNum", mTelephone))
                            , new OnApiCallBackListener<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    mOnApiCallBackListener.onSuccess(data);
                                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10104", "1001", 291));
                                }

                                @Override
                                public void onFail(Context context, ApiProcess.Params params, JSONObject jsonObject) {
                                    super.onFail(context, params, jsonObject);
                                    mBtnNext.setEnabled(true);
                                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10104", "1001", 292));
                                }
                            });
                } else if (mType == 2 || mType == 3) {
                    // For reset, the code is sent to the same modify-password endpoint without a
                    // password. A request_5 success opens the reset screen, which calls the
                    // endpoint again with the new password.
                    HashMap<String, Object> params = NetUtility.getJSONPutMap();
                    params.put("mobile", mTelephone);
                    params.put("smsType", 2);
                    params.put("verificationCode", mValidateCode);
                    mRequestInterceptor.request(activity, "/weitang/account/modify_password_by_mobile", params,
                            this, R.id.request_5);
               }
                break;
            case R.id.mTextVoiceCode:
                getSMSCode(true);
                break;
        }
    }

    /**
     * Builds a verification code request: mobile and device id go into JSON, which is encrypted
     * with AESEncryAndDeEncry and sent as para, and deviceId is also sent in plain form. smsType
     * is 8 for login and 2 for reset, and is left out for any other mType. Voice requests add
     * isAudio 1 and use request_4; text requests use request_3. Any exception, including one from
     * encryption, is only printed, and then no request is sent.
     */
    void getSMSCode(boolean isVoice) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mTelephone);
            String deviceId = CommonUtility.DeviceInfoUtility.getDeviceId(activity);
            if (CommonUtility.Utility.isNull(deviceId)) {
                // A null device id is replaced by a fixed literal, so the encrypted payload and
                // the plain deviceId field carry the same value.
                deviceId = "qwertyuiop";
            }
            jsonObject.put("device_id", deviceId);

            HashMap<String, Object> params = NetUtility.getJSONPostMap();
            params.put("deviceId", deviceId);
            params.put("para", AESEncryAndDeEncry.encrypt(jsonObject.toString()));
            if (isVoice)
                params.put("isAudio", 1);
            if (mType == 1) {
                params.put("smsType", 8);
            } else if (mType == 2 || mType == 3) {
                params.put("smsType", 2);
            }
            mRequestInterceptor.request(activity, "/weitang/account/verification_code", params,
                    this, isVoice ? R.id.request_4 : R.id.request_3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_3:
                // The resend countdown starts only after the server accepts a text request.
                mBtnGetSMS.startCount();
                break;
            case R.id.request_4:
                // A voice request only shows a dialog telling the user to expect a phone call; it
                // starts no countdown.
                CommonUtility.DialogUtility.tip(activity, "验证码将以电话形式通知到您，请注意接听");
                break;
            case R.id.request_5:
                ResetPasswordActivity_.intent(activity).mTelephone(mTelephone)
                        .mType(mType)
                        .mSMSCode(mValidateCode)
                        .start();
                break;
        }
    }

    /**
     * Only a failed reset check re-enables next; failed code requests leave the buttons unchanged.
     */
    @Override
    public void onFail(EventTypeRequest event) {
        super.onFail(event);
        if (event.getTag() == R.id.request_5) {
            mBtnNext.setEnabled(true);
        }
    }

    @Override
    public void onTextHasInput() {
    }

    @Override
    public void onTextEmpty() {
        mBtnNext.setEnabled(false);
    }

    @Override
    public void onTextFirstInput() {
        // The first input enables next without any length check on the code.
        mBtnNext.setEnabled(true);
    }

    @UiThread
    @Override
    public void callback() {
        mTextVoiceCode.setVisibility(View.VISIBLE);
    }
}
