/*
 * Lets the user change the account's mobile number, or bind one if none is stored, using an SMS
 * verification code. mType sets the mode once in initViews: 0 (change) when the patient already
 * has a mobile, 1 (bind) when it is empty. The mode picks both the SMS type and the submit
 * endpoint. The SMS button starts its countdown and requests a code (tag request_7), and the right
 * nav action submits the number and code (tag request_6). On success the sent number is stored
 * locally and broadcast over EventBus; in bind mode the user then goes on to set a login password
 * with the same code.
 */
package com.alnedex.py.personal.activity;

import android.os.Bundle;
import android.view.View;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.AESEncryAndDeEncry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.CountdownTextView;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;
import com.alnedex.py.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class ChangeMobileActivity extends UpdateUserInfoBaseActivity {

    @ViewById
    CleanableEditText mCleanTel;
    @ViewById
    CleanableEditText mCleanCode;
    @ViewById
    CountdownTextView mEffectBtnSms;
    /**
     * Defaults to 0 (change mode) and is only set to 1 in initViews, so it stays fixed for the
     * life of the screen.
     */
    private int mType;
    /**
     * Kept after submit so onSuccess can hand the same verification code to
     * SettingLoginPasswordActivity in bind mode.
     */
    private String mCode;
    /**
     * Set just before request_6 is sent and read back in onSuccess.
     */
    private String mTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_telephone);
    }

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("编辑手机号");
        mActionBar.setTextNavRight("提交");
        // A null or empty stored mobile switches the screen to bind mode.
        if (CommonUtility.Utility.isNull(mPatient.getMobile())) {
            mType = 1;
        }
        mCleanTel.setText(mPatient.getMobile());
        mEffectBtnSms.setOnClickListener(this);
        CommonUtility.UIUtility.setEditTextSection2End(mCleanTel);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Submit needs a non-empty phone and then a non-empty code, and the first one missing
            // shows its own toast; no format check is made here. The reply comes back through
            // onSuccess under tag request_6.
            case R.id.ll_nav_right: {
                String telStr = CommonUtility.UIUtility.getText(mCleanTel);
                if (CommonUtility.Utility.isNull(telStr)) {
                    CommonUtility.UIUtility.toast(activity, "手机号码未填写");
                } else {
                    mCode = CommonUtility.UIUtility.getText(mCleanCode);
                    if (CommonUtility.Utility.isNull(mCode)) {
                        CommonUtility.UIUtility.toast(activity, "验证码未填写");
                    } else {
                        HashMap<String, Object> map = NetUtility.getJSONPutMap();
                        String url = mType == 0 ? "/weitang/users/change_mobile" : "/weitang/users/bind_mobile";
                        mTel = telStr;
                        map.put("mobile", telStr);
                        map.put("verificationCode", mCode);
                        mRequestInterceptor.request(activity, url, map, this, R.id.request_6);
                    }
                }
            }
            break;
            case R.id.mEffectBtnSms: {
                String telStr = CommonUtility.UIUtility.getText(mCleanTel);
                if (CommonUtility.Utility.isNull(telStr)) {
                    CommonUtility.UIUtility.toast(activity, "手机号码未填写");
                } else {
                    // The countdown starts before the request is built, so onFail for request_7
                    // has to reset it to let the user ask again.
                    mEffectBtnSms.startCount();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mobile", telStr);
                        String deviceId = CommonUtility.DeviceInfoUtility.getDeviceId(activity);
                        jsonObject.put("device_id", deviceId);
                        HashMap<String, Object> map = NetUtility.getJSONPostMap();
                        map.put("deviceId", deviceId);
                        // The mobile and device id travel AES-encrypted inside "para", while
                        // deviceId is also sent in plain form; smsType is 3 in change mode and 4
                        // in bind mode.
                        map.put("para", AESEncryAndDeEncry.encrypt(jsonObject.toString()));
                        map.put("smsType", mType == 0 ? 3 : 4);
                        mRequestInterceptor.request(activity, "/weitang/account/verification_code", map, this, R.id.request_7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        // Tags match the ids passed to mRequestInterceptor.request in onClick.
        switch (eventTypeRequest.getTag()) {
            case R.id.request_6: {
                // The stored number is the one sent in the request, not the current field text.
                String text = mTel;
                mPatient.mobile = text;
                mUserUtility.updateLocalUser(mPatient);
                EventTypeUpdatePatientInfo eventTypetUpdatePatientInfo = new EventTypeUpdatePatientInfo(mPatient);
                EventBus.getDefault().post(eventTypetUpdatePatientInfo);
                // Bind mode also posts a score update and opens the password-setting screen with
                // the code; both modes finish this screen afterwards.
                if (mType == 1) {
                    CommonUtility.UIUtility.toast(activity, "绑定手机号码成功");
                    EventTypeUpdateScore eventTypeUpdateScore = new EventTypeUpdateScore();
                    EventBus.getDefault().post(eventTypeUpdateScore);
                    SettingLoginPasswordActivity_.intent(activity).mCode(mCode).start();
                } else {
                    CommonUtility.UIUtility.toast(activity, "修改手机号码成功");
                }
                finish();
            }
            break;
            case R.id.request_7: {
                CommonUtility.UIUtility.toast(activity, "验证码发送成功");
            }
            break;
        }

    }

    @Override
    public void onFail(EventTypeRequest eventTypeRequest) {
        super.onFail(eventTypeRequest);
        switch (eventTypeRequest.getTag()) {
            // Only a failed SMS request is handled here (it resets the button), and a failed
            // submit is left to the superclass.
            case R.id.request_7:
                mEffectBtnSms.reset();
                break;
        }
    }

}
