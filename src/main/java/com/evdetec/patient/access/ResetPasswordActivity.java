/*
 * Final step of the password reset: the user enters a new password, which is sent together with
 * the phone number and SMS code received as extras. A successful response carries session and
 * access credentials. These are stored so that the user ends up logged in; the local user is
 * updated and a login event is broadcast. A second request, tagged request_2, fetches initial tag
 * data when none is cached for the user-specific key and stores it in the local Caches table. Both
 * requests share onSuccess, which tells them apart by their request tag ids.
 */
package com.evdetec.patient.access;

import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.db.entity.Caches;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.CachesDao;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.view.ThemeInputView;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends WBaseActivity implements ThemeInputView.WTextWatcher {

    /**
     * Filled in by ValidateCodeActivity after the code is accepted.
     */
    @Extra
    String mTelephone, mSMSCode;

    @ViewById
    View mBtnSure;
    /**
     * Decides whether the success path also syncs and opens the main screen.
     */
    @Extra
    int mType;

    @ViewById
    ThemeInputView mThemeInputPassword;
    private Caches mCache;
    private CachesDao mCachesDao;

    Patient mPatient;
    /**
     * Cache key prefix; onSuccess appends the user id, so id 42 gives "init_tag_42", and request_2
     * stores its result under that full key.
     */
    private String IDENTITY_INIT_TAG = "init_tag_";

    @Bean
    public CookieStoreManager mCookieStoreManager;
    @Bean
    public SyncService mSyncService;

    @Override
    protected void onResume() {
        super.onResume();
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10109", "1000", 88));
    }

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("重置密码");
        mThemeInputPassword.setTextWatcher(this);
        // The DAO comes from the application's DAO session and is used for both the cache lookup
        // and the insert in onSuccess.
        mCachesDao = mApplication.getDaoSession().getCachesDao();
    }

    @Override
    public void onTextHasInput() {
        EditText editText = mThemeInputPassword.getEditTextView();
        // Enables confirm only at six or more characters: "abcde" keeps it disabled, "abcdef"
        // enables it.
        if (CommonUtility.UIUtility.getText(editText).length() >= 6)
            mBtnSure.setEnabled(true);
        else
            mBtnSure.setEnabled(false);
    }

    @Override
    public void onTextEmpty() {
        mBtnSure.setEnabled(false);
    }

    @Override
    public void onTextFirstInput() {
        mBtnSure.setEnabled(true);
    }

    @Click(R.id.mBtnSure)
    public void onBtnSureClick(View view) {
        String password = CommonUtility.UIUtility.getText(mThemeInputPassword.getEditTextView());
        if (CommonUtility.Utility.isNull(password)) {
            CommonUtility.UIUtility.toast(activity, "请输入密码");
            return;
        }
        // PUT body for the reset endpoint; this activity is the listener, and the response comes
        // back to onSuccess under request_1.
        HashMap<String, Object> params = NetUtility.getJSONPutMap();
        params.put("mobile", mTelephone);
        params.put("verificationCode", mSMSCode);
        params.put("password", password);
        mRequestInterceptor.request(activity, "/weitang/account/modify_password_by_mobile", params, this, R.id
                                            .request_1);
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10109", "1001", 293));
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                CommonUtility.UIUtility.toast(activity, "密码修改成功");
                // The domain object holds three parts: legacy (session id and user id), new
                // (access id and key) and user (profile).
                JSONObject response = event.getData().optJSONObject("domain");

                //第1步，基础身份主要是老api的信息及普通用户的资料信息
                JSONObject domainLegacy = response.optJSONObject("legacy");

                // The session id is saved in the cookie store and also set as a sessionid header
                // on the shared network builder, so later requests carry it.
                mCookieStoreManager.setCookieValue(domainLegacy.optString("sessionId"));
                NetManager_.getInstance_(activity).getNetBuilder().header("sessionid", domainLegacy.optString("sessionId"));
                //第2步，通行身份主要是新api所需要的信息
                JSONObject domainNewObject = response.optJSONObject("new");
                String accessId = domainNewObject.optString("accessId");
                String accessKey = domainNewObject.optString("accessKey");
                // The access id and key are saved first, and then the application reloads them.
                mCookieStoreManager.setAccessIdSecretKey(accessId, accessKey);
                mApplication.initAccessIdSecretKey();

                CommonUtility.DebugLog.e("haha", "0000==================================>>>>>>>>>>>>>>>>>>"
                        + accessId);
                mPatient = mUserUtility.getUserEntity();
                // A missing userId is stored as -1001.
                mPatient.userId = domainLegacy.optInt("userId", -1001);
                JSONObject userObject = response.optJSONObject("user");
                if (!CommonUtility.Utility.isNull(userObject)) {
                    // A name already stored locally is kept, and only an empty one is filled from
                    // the server; the avatar is always overwritten.
                    if (CommonUtility.Utility.isNull(mPatient.name))
                        mPatient.name = userObject.optString("name");
                    mPatient.avatar = userObject.optString("avatar");
                    // Appending the id makes the cache key specific to the user; if no user object
                    // comes back, the key stays as the bare prefix.
                    IDENTITY_INIT_TAG += userObject.optInt("id");
                }
                mUserUtility.updateLocalUser(mPatient);

                // Login status 1 is posted on the default EventBus, so subscribers learn that a
                // login happened.
                EventTypeLoginOrLogout eventTypeLoginOrLogout = new EventTypeLoginOrLogout();
                eventTypeLoginOrLogout.setLoginStatus(1);
                EventBus.getDefault().post(eventTypeLoginOrLogout);

                // Only the mType 2 path starts a sync, clears the screenLock preferences and opens
                // the main screen.
                if (mType == 2) {
                    mSyncService.sync();
                    CommonUtility.SharedPreferencesUtility.clear(activity, "screenLock");
                    MainActivity_.intent(activity).start();
                }
                // Looks up a cached init-tag result for this key; the tag request is sent only if
                // none is found.
                List<Caches> caches = mCachesDao.queryBuilder().
                        where(CachesDao.Properties.Type.eq(IDENTITY_INIT_TAG)).list();
                if (caches.isEmpty()) {
                    initTag();
                } else {
                    mCache = caches.get(0);
                    if (!IDENTITY_INIT_TAG.equals(mCache.getType())) {
                        initTag();
                    }
                }
                // Closes the earlier login-flow screens, so that going back does not return into
                // them.
                mApplication.finishActivity(FastLoginActivity_.class);
                mApplication.finishActivity(ValidateCodeActivity_.class);
                finish();
                break;
            case R.id.request_2:
                // Stores the whole request_2 response as text under the user-specific key, which
                // is the key the lookup above queries.
                Caches caches2 = new Caches();
                caches2.setContent(event.getData().toString());
                caches2.setType(IDENTITY_INIT_TAG);
                mCachesDao.insert(caches2);
                break;
        }
    }

    private void initTag() {
        HashMap<String, Object> params = NetUtility.getJSONPutMap();
        mRequestInterceptor.request(activity, "/weitang/patients/init_tag", params, this, R.id.request_2);
    }
}
