/*
 * Sets a new password in a recovery flow, using the verification code passed in as an extra. The
 * action-bar confirm button checks the input, then sends the patient's mobile, the code and the
 * password to the recover-password endpoint. On a request_1 reply it shows a toast, closes
 * ChangeTelephoneActivity_ and finishes itself.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 忘记密码（设置密码）
 */
@EActivity(R.layout.activity_personal_setting_password)
public class SettingLoginPasswordActivity extends WBaseActivity {
    @Extra
    String            mCode;
    @ViewById(R.id.edit_password)
    EditText          mEditPsd;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("设置密码");
        mActionBar.setTextNavRight("确定");
    }

    @Click(R.id.text_nav_right)
    public void onClick(android.view.View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.text_nav_right:
                String resetPsd = CommonUtility.UIUtility.getText(mEditPsd);
                // Rejects empty input first, then anything under 6 characters; e.g. "abc12"
                // (length 5) gets the length toast. The break stops the request from being sent.
                if (CommonUtility.Utility.isNull(resetPsd)) {
                    CommonUtility.UIUtility.toast(activity, "密码不能为空.");
                    break;
                } else if (resetPsd.length() < 6) {
                    CommonUtility.UIUtility.toast(activity, "密码至少6位.");
                    break;
                }
                setPassword(resetPsd);
                break;
        }
    }

    private void setPassword(String resetPsd) {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONPutMap();
        // The mobile comes from the inherited mPatient rather than from this screen's input.
        params.put("mobile", mPatient.getMobile());
        params.put("verificationCode", mCode);
        params.put("password", resetPsd);
        mRequestInterceptor
                           .request(activity, "/weitang/users/public/recover_password", params, this, R.id.request_1);
    }

    @Override
    public void onSuccess(EventTypeRequest response) {
        super.onSuccess(response);
        // Only the request_1 reply, from setPassword, triggers the success path; other tags fall
        // through after the base handling.
        switch (response.getTag()) {
            case R.id.request_1:
                CommonUtility.UIUtility.toast(activity, "密码设置成功.");
                mApplication.finishActivity(ChangeTelephoneActivity_.class);
                finish();
                break;
        }
    }

}
