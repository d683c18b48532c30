/*
 * Changes the account password. The save button reads three fields and checks them in order: old
 * password, new password, confirmation, then that the confirmation matches; the first failed check
 * shows a toast. A valid form is sent as a PUT with tag request_1. The success reply carries a new
 * session. The code checks the user role, stores the session id as cookie and header, reloads the
 * access id and key, refreshes the user record and saves it before closing.
 */
package com.alnedex.py.personal.activity;

import android.os.Bundle;
import android.view.View;

import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.R;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class ChangePassWordActivity extends PYBaseActivity {

    /**
     * Filled from mUserUtility only on success, then updated from the reply and persisted through
     * mUserSecret.
     */
    Patient mRegisterByThird;
    @ViewById
    CleanableEditText mEtConfirm, mEtOld, mEtNew;
    @ViewById
    EffectColorButton mEffectBtnSave;
    @Bean
    CookieStoreManager mCookieStoreManager;
    /**
     * Snapshot of the three fields taken at click time and passed on to ChangePsd.
     */
    private String mTvConfirm, mTvOld, mTvNew;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_change_password);
    }

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("修改密码");
        mEffectBtnSave.setOnClickListener(this);
        CommonUtility.UIUtility.showKeyboard(mEtConfirm);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mEffectBtnSave:
                mTvOld = CommonUtility.UIUtility.getText(mEtOld);
                mTvNew = CommonUtility.UIUtility.getText(mEtNew);
                mTvConfirm = CommonUtility.UIUtility.getText(mEtConfirm);
                // Example: old "x", new "a", confirm "b" passes the three emptiness checks and
                // stops at the mismatch toast.
                if (CommonUtility.Utility.isNull(mTvOld)) {
                    CommonUtility.UIUtility.toast(activity, "当前密码必须填写.");
                } else if (CommonUtility.Utility.isNull(mTvNew)) {
                    CommonUtility.UIUtility.toast(activity, "新密码必须填写.");
                } else if (CommonUtility.Utility.isNull(mTvConfirm)) {
                    CommonUtility.UIUtility.toast(activity, "请再次填写新密码.");
                } else if (!mTvConfirm.equals(mTvNew)) {
                    CommonUtility.UIUtility.toast(activity, "两次填写的密码不一致.");
                } else {
                    ChangePsd(mTvOld, mTvNew);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the old and new passwords with tag request_1, which onSuccess matches.
     */
    private void ChangePsd(String oldPsd, String newPsd) {
        HashMap<String, Object> map = NetUtility.getJSONPutMap();
        map.put("oldPassword", oldPsd);
        map.put("password", newPsd);
        mRequestInterceptor.request(activity, "/weitang/users/change_password", map, this, R.id.request_1);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        switch (eventTypeRequest.getTag()) {
            case R.id.request_1: {
                // The reply is read as domain.legacy (session and role), domain.new (access keys)
                // and domain.user (profile).
                JSONObject domainJson = eventTypeRequest.getData().optJSONObject("domain");
                JSONObject legacyJsonObject = domainJson.optJSONObject("legacy");
                // A missing userRole defaults to 0, so any role other than 3 shows the toast and
                // returns before any session data is stored or the screen is closed.
                int role = legacyJsonObject.optInt("userRole", 0);
                if (role != 3) {
                    CommonUtility.UIUtility.toast(activity, "该手机号已注册医生账号，不能登录");
                    return;
                }

                mCookieStoreManager.initNewApiCookie(mApplication.getNewApiBaseRequestPath().replace("http://", ""));
                mCookieStoreManager.setCookieValue(legacyJsonObject.optString("sessionId"));
                // The same session id is set both as the cookie value and as the "sessionid"
                // header on the shared net builder.
                NetManager_.getInstance_(activity).getNetBuilder().header("sessionid", legacyJsonObject.optString("sessionId"));

                JSONObject accessIdSecretKeyObject = domainJson.optJSONObject("new");
                mCookieStoreManager.setAccessIdSecretKey(accessIdSecretKeyObject.optString("accessId"), accessIdSecretKeyObject.optString("accessKey"));
                // The application reloads the access id and key right after they are stored.
                mApplication.initAccessIdSecretKey();

                mRegisterByThird = mUserUtility.getUserEntity();
                // -1001 is used when the reply has no userId.
                mRegisterByThird.userId = legacyJsonObject.optInt("userId", -1001);

                JSONObject legacyJsonObjectUser = domainJson.optJSONObject("user");
                // The name is only taken from the reply when the local name is empty, while the
                // avatar is always overwritten.
                if (!CommonUtility.Utility.isNull(legacyJsonObjectUser)) {
                    if (CommonUtility.Utility.isNull(mRegisterByThird.name)) {
                        mRegisterByThird.name = legacyJsonObjectUser.optString("name");
                    }
                    mRegisterByThird.avatar = legacyJsonObjectUser.optString("avatar");
                }
                // Persisted only after every field above is updated, then the screen closes.
                mUserSecret.saveUserSecret(mRegisterByThird);
                CommonUtility.UIUtility.toast(activity, "修改密码成功.");
                finish();
            }
            break;
        }
    }

}
