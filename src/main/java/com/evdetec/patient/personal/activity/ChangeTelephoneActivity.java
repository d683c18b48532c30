/*
 * Changes or binds the patient's mobile number with an SMS code. mType is 0 (change) when the
 * patient already has a mobile and 1 (bind) when not, and it picks both the submit endpoint and
 * the SMS type. Getting a code starts the countdown and posts the encrypted number and device id.
 * Submitting posts the number and the code. On success the local patient is updated and a
 * patient-info event is posted. A bind also posts a score-update event and opens the
 * login-password screen with the same code.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.AESEncryAndDeEncry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.CountdownTextView;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.receiver.event.EventTypeUpdateScore;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 修改手机号码和绑定手机号码
 */
@EActivity(R.layout.activity_change_telephone)
public class ChangeTelephoneActivity extends UpdateUserInfoBaseActivity {
    @ViewById(R.id.edit_tel)
    CleanableEditText mCleanTel;
    @ViewById(R.id.edit_tel_validate_code)
    CleanableEditText mCleanCode;
    @ViewById(R.id.btn_get_sms)
    CountdownTextView mEffectBtnSms;
    /**
     * Code read at submit time, kept so a successful bind can pass it on to
     * SettingLoginPasswordActivity_.
     */
    private String mCode;
    private String mTel;
    // 0为 修改   1为绑定
    private int mType;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("编辑手机号");
        mActionBar.setTextNavRight("提交");

        // mType keeps its default 0 unless the patient has no mobile yet, so a patient with a
        // number always takes the change path.
        if (CommonUtility.Utility.isNull(mPatient.getMobile())) {
            mType = 1;
        }
        mCleanTel.setText(mPatient.getMobile());
        CommonUtility.UIUtility.setEditTextSection2End(mCleanTel);
    }

    @Click(R.id.btn_get_sms)
    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The number is read once per click and shared by both branches, and each branch rejects
        // an empty number with the same toast.
        String telStr = CommonUtility.UIUtility.getText(mCleanTel);
        switch (view.getId()) {
            case R.id.ll_nav_right:
                if (CommonUtility.Utility.isNull(telStr)) {
                    CommonUtility.UIUtility.toast(activity, "手机号码未填写");
                    return;
                }

                mCode = CommonUtility.UIUtility.getText(mCleanCode);
                if (CommonUtility.Utility.isNull(mCode)) {
                    CommonUtility.UIUtility.toast(activity, "验证码未填写");
                    return;
                }
                HashMap<String, Object> params = CommonUtility.Utility.getJSONPutMap();
                // Example: a patient who had no mobile (mType 1) submits to bind_mobile; everyone
                // else uses change_mobile.
                String url = mType == 0 ? "/weitang/users/change_mobile" : "/weitang/users/bind_mobile";
                mTel = telStr;
                params.put("mobile", telStr);
                params.put("verificationCode", mCode);
                mRequestInterceptor.request(activity, url, params, this, R.id.request_6);

                break;
            case R.id.btn_get_sms:
                if (CommonUtility.Utility.isNull(telStr)) {
                    CommonUtility.UIUtility.toast(activity, "手机号码未填写");
                    return;
                }
                // The countdown starts before the payload is built. An exception while building or
                // encrypting it is only printed, and no request is sent.
                mEffectBtnSms.startCount();
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("mobile", telStr);
                    String deviceId = CommonUtility.DeviceInfoUtility.getDeviceId(activity);
                    jObject.put("device_id", deviceId);
                    HashMap<String, Object> params2 = CommonUtility.Utility.getJSONPostMap();
                    params2.put("deviceId", deviceId);
                    // Number and device id go as a JSON string encrypted by
                    // AESEncryAndDeEncry.encrypt in para, and the device id is also sent
                    // unencrypted as deviceId.
                    params2.put("para", AESEncryAndDeEncry.encrypt(jObject.toString()));
                    CommonUtility.DebugLog.log("mCode_type==" + mType);
                    // SMS type 3 is requested for a change and 4 for a bind, matching the endpoint
                    // chosen on submit.
                    params2.put("smsType", mType == 0 ? 3 : 4);

                    mRequestInterceptor.request(activity, "/weitang/account/verification_code", params2, this, R.id.request_7);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*修改或绑定手机号成功之后，更新本地保存的电话*/
    @Override
    public void onSuccess(EventTypeRequest event) {
        // The base class sees the event first; the switch then reacts only to this screen's two
        // tags.
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_6:
                // The stored number is the one sent in the request, not the current field text.
                String telephone = mTel;
                mPatient.mobile = telephone;
                mUserUtility.updateLocalUser(mPatient);
            {
                // Posted for both change and bind, after the local record has been saved.
                EventTypeUpdatePatientInfo postEventBusUtilUserInfo = new EventTypeUpdatePatientInfo(mPatient);
                EventBus.getDefault().post(postEventBusUtilUserInfo);
            }
                // 如果是绑定  跳转到设置登录密码页面
                if (mType == 1) {
                    CommonUtility.UIUtility.toast(activity, "绑定手机号码成功");
                    {
                        // 绑定电话成功，通知更新分数
                        EventTypeUpdateScore eventUpdateScore = new EventTypeUpdateScore();
                        EventBus.getDefault().post(eventUpdateScore);
                    }
                    SettingLoginPasswordActivity_.intent(activity).mCode(mCode).start();
                } else {
                    CommonUtility.UIUtility.toast(activity, "修改手机号码成功");
                }
                // The screen closes in both cases; for a bind the password screen has already been
                // started.
                finish();
                break;
            case R.id.request_7:
                // Only a confirmation toast, since the countdown already began when the request
                // was sent.
                CommonUtility.UIUtility.toast(activity, "验证码发送成功");
                break;
        }
    }
}
