/*
 * Lets the user set a new login password using a verification code passed in as mCode. Tapping the
 * right action-bar button checks the text and sends the patient's mobile, the code and the
 * password to "/weitang/users/public/recover_password". On success the screen stores the returned
 * session id and access id/key, updates the network header, reloads the application's access keys,
 * then closes ChangeMobileActivity_ and itself.
 */
package com.alnedex.py.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class SettingLoginPasswordActivity extends PYBaseActivity {
    @ViewById
    EditText mEditPsd;

    @Extra
    String mCode;

    @Bean
    public CookieStoreManager mCookieStoreManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set in onCreate so the injected views exist before initViews runs.
        setContentView(R.layout.activity_personal_setting_password);
    }

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("设置密码");
        mActionBar.setTextNavRight("确定");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int iD = view.getId();
        // ll_nav_right is the action-bar button labelled "确定" in initViews.
        if (iD == R.id.ll_nav_right) {
            String resetPsd = CommonUtility.UIUtility.getText(mEditPsd);
            if (CommonUtility.Utility.isNull(resetPsd)) {
                CommonUtility.UIUtility.toast(activity, "密码不能为空.");
            } else if (resetPsd.length() < 6) {
                CommonUtility.UIUtility.toast(activity, "密码至少6位.");
            } else {
                setPassword(resetPsd);
            }
        }
    }

    private void setPassword(String resetPsd) {
        HashMap<String, Object> params = NetUtility.getJSONPutMap();
        // The mobile comes from the current patient, not from anything typed on this screen.
        params.put("mobile", mPatient.getMobile());
        params.put("verificationCode", mCode);
        params.put("password", resetPsd);
        mRequestInterceptor.request(activity, "/weitang/users/public/recover_password", params, this, R.id.request_1);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        // Only the request_1 reply is acted on; other tags get just the base handling.
        if (eventTypeRequest.getTag() == R.id.request_1) {
            CommonUtility.UIUtility.toast(activity, "密码设置成功.");
            JSONObject optJSONObject = eventTypeRequest.getData();
            // The reply must hold domain.legacy and domain.new objects; optJSONObject returns null
            // for an absent one, and the calls that follow would then throw.
            optJSONObject = optJSONObject.optJSONObject("domain");
            JSONObject legacy = optJSONObject.optJSONObject("legacy");
            mCookieStoreManager.setCookieValue(legacy.optString("sessionId"));
            // The session id goes both to the cookie store and to the "sessionid" header of the
            // shared net builder.
            NetManager_.getInstance_(activity).getNetBuilder().header("sessionid", legacy.optString("sessionId"));

            JSONObject newJson = optJSONObject.optJSONObject("new");
            mCookieStoreManager.setAccessIdSecretKey(newJson.optString("accessId"), newJson.optString("accessKey"));

            // Called only after the new access id and key have been stored.
            mApplication.initAccessIdSecretKey();
            // Asks the application to finish ChangeMobileActivity_, then closes this screen.
            mApplication.finishActivity(ChangeMobileActivity_.class);
            finish();
        }
    }

}
