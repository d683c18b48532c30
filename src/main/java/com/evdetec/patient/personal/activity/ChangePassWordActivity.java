/*
 * Changes the account password. On save, the three fields are checked in order and the old and new
 * passwords are posted. On success, the session id and access id/key from the response are
 * installed in the cookie store, the application header and the net manager. The refreshed user is
 * then saved and the screen closes. A response whose legacy role is not 3 only shows a message and
 * keeps the screen open.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.pd.user.entity.Patient;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_personal_change_password)
public class ChangePassWordActivity extends WBaseActivity {
    /**
     * Snapshots of the three fields, re-read on every click before validation.
     */
    private String mTvOld, mTvNew, mTvConfirm;
    @ViewById(R.id.et_old)
    CleanableEditText mEtOld;
    @ViewById(R.id.et_new)
    CleanableEditText mEtNew;
    @ViewById(R.id.et_confirm)
    CleanableEditText mEtConfirm;
    @Bean
    CookieStoreManager mCookieStoreManager;
    /**
     * Local user entity that receives the new userId, name and avatar from the response before it
     * is saved.
     */
    Patient mRegisterByThird;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("修改密码");
        CommonUtility.UIUtility.showKeyboard(mEtConfirm);
    }

    @Override
    @Click(R.id.btn_save)
    public void onClick(View v) {
        super.onClick(v);
        mTvOld = CommonUtility.UIUtility.getText(mEtOld);
        mTvNew = CommonUtility.UIUtility.getText(mEtNew);
        mTvConfirm = CommonUtility.UIUtility.getText(mEtConfirm);
        switch (v.getId()) {
            case R.id.btn_save:
                // Checks stop at the first failure, so each tap shows at most one toast. The
                // confirmation must equal the new password as an exact string.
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
        }
    }

    private void ChangePsd(String oldPsd, String newPsd) {
        HashMap<String, Object> params = CommonUtility.Utility.getJSONPutMap();
        params.put("oldPassword", oldPsd);
        params.put("password", newPsd);
        // The reply reaches onSuccess under the request_1 tag, which is how it is told apart from
        // other requests.
        mRequestInterceptor.request(activity, "/weitang/users/change_password", params, this, R.id.request_1);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        switch (event.getTag()) {
            case R.id.request_1:
                JSONObject object = event.getData().optJSONObject("domain");
                JSONObject legacy = object.optJSONObject("legacy");
                // Only role 3 is accepted. For any other role, the toast says the phone number is
                // already registered as a doctor account, and nothing is stored.
                if (legacy.optInt("userRole", 0) == 3) {
                    mCookieStoreManager.initNewApiCookie(mApplication.getBaseRequestPath().replace("http://", ""));
                    mCookieStoreManager.setCookieValue(legacy.optString("sessionId"));
                    mApplication.putInfo2Header("sessionid", legacy.optString("sessionId"));
                    JSONObject newObject = object.optJSONObject("new");
                    mCookieStoreManager.setAccessIdSecretKey(newObject.optString("accessId"), newObject.optString("accessKey"));

                    // The net manager is re-initialised only after the store is filled, so it
                    // picks up the new cookie and access id/secret key.
                    mNetManager.initCookieManager();
                    mNetManager.initAccessIdSecretKey();
                    mRegisterByThird = mUserUtility.getUserEntity();
                    // -1001 is used when the response has no userId.
                    mRegisterByThird.userId = legacy.optInt("userId", -1001);
                    JSONObject user = object.optJSONObject("user");
                    if (!CommonUtility.Utility.isNull(user)) {
                        // An existing local name is kept and the server name fills it only when
                        // empty. The avatar is overwritten whenever a user object is present.
                        if (CommonUtility.Utility.isNull(mRegisterByThird.name))
                            mRegisterByThird.name = user.optString("name");
                        mRegisterByThird.avatar = user.optString("avatar");
                    }

                    mUserSecret.saveUserSecret(mRegisterByThird);
                    CommonUtility.UIUtility.toast(activity, "修改密码成功.");
                    finish();
                } else {
                    CommonUtility.UIUtility.toast(activity, "该手机号已注册医生账号，不能登录");
                }
                break;
        }
    }
}
