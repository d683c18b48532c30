/*
 * Handles the shared end of a patient login: afterView builds an API callback that reads the login
 * response, checks the user's role, stores the session id and access keys, updates the local user
 * and then calls go2MainActivity. go2MainActivity sends first-time users to the invite code
 * screen, and everyone else to the main screen after a login event is posted. It then looks up a
 * cached init-tag response under IDENTITY_INIT_TAG and requests one when none is found. onSuccess
 * stores that response under the same tag. The callback extends the tag with the server user id
 * before go2MainActivity reads it, so each user gets a separate cache row.
 */
package com.evdetec.patient.access.register;

import android.content.Context;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.access.InviteCodeActivity_;
import com.evdetec.patient.access.LoginActivity_;
import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.db.entity.Caches;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.CachesDao;
import com.alnedex.pd.sync.service.SyncService;
import com.alnedex.pd.user.entity.Patient;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONObject;

@EActivity
public class BaseLoginActivity extends WBaseActivity {
    /**
     * Stays null until afterView has run, so it can only be handed to a request after views are
     * bound.
     */
    public OnApiCallBackListener<JSONObject> mOnApiCallBackListener;
    /**
     * Taken from the response's "firstLogin" field, which defaults to false. go2MainActivity uses
     * it to choose between the invite code screen and the main screen.
     */
    public boolean isFirstLogin;
    /**
     * Cache type key for the init-tag response. The success callback appends the server user id,
     * so id 42 gives "init_tag_42".
     */
    private String IDENTITY_INIT_TAG = "init_tag_";
    private Caches mCache;
    private CachesDao mCachesDao;

    @Bean
    public CookieStoreManager mCookieStoreManager;
    @Bean
    public SyncService mSyncService;

    /**
     * When mIsBackPre is true, go2MainActivity closes the login screens without starting the main
     * screen. mIsClearLocalPwd clears the "screenLock" preferences.
     */
    @Extra
    public boolean mIsBackPre, mIsClearLocalPwd;

    Patient mRegisterByThird;
    @Extra
    public Patient mRegisterPatient;

    @AfterViews
    public void afterView() {
        // The DAO must be set here, because both go2MainActivity and onSuccess use it.
        mCachesDao = mApplication.getDaoSession().getCachesDao();
        mOnApiCallBackListener = new OnApiCallBackListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject object) {
                // The response nests its "legacy", "new" and "user" blocks inside "domain".
                object = object.optJSONObject("domain");
                JSONObject legacy = object.optJSONObject("legacy");
                // Only userRole 3 may log in on this screen. Any other role, including the default
                // 0 when the field is missing, gets a toast, and no session or keys are stored.
                if (legacy.optInt("userRole", 0) != 3) {
                    CommonUtility.UIUtility.toast(activity, "该手机号已注册医生账号，不能登录");
                } else {

                    // The session id goes both to the cookie store and to the shared network
                    // builder as a "sessionid" header, so later requests carry it.
                    mCookieStoreManager.setCookieValue(legacy.optString("sessionId"));
                    NetManager_.getInstance_(activity).getNetBuilder().header("sessionid", legacy.optString("sessionId"));
                    JSONObject newObject = object.optJSONObject("new");
                    // The keys must be stored before initAccessIdSecretKey is called, since that
                    // call applies what was just saved.
                    mCookieStoreManager.setAccessIdSecretKey(newObject.optString("accessId"), newObject.optString("accessKey"));
                    mApplication.initAccessIdSecretKey();

                    mRegisterByThird = mUserUtility.getUserEntity();
                    // Falls back to -1001 when the response has no userId.
                    mRegisterByThird.userId = legacy.optInt("userId", -1001);

                    JSONObject user = object.optJSONObject("user");
                    if (!CommonUtility.Utility.isNull(user)) {
                        // A name already stored locally is kept, and only an empty one is filled
                        // from the server. The avatar is always overwritten.
                        if (CommonUtility.Utility.isNull(mRegisterByThird.name))
                            mRegisterByThird.name = user.optString("name");
                        mRegisterByThird.avatar = user.optString("avatar");
                        IDENTITY_INIT_TAG = IDENTITY_INIT_TAG + user.optInt("id");
                    }
                    mUserUtility.updateLocalUser(mRegisterByThird);

                    isFirstLogin = object.optBoolean("firstLogin", false);
                    CommonUtility.DebugLog.e("9527", "isFirstLogin" + isFirstLogin);
                    CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_ISFIRST_USE", false);

                    // Sync starts before navigation. go2MainActivity then reads the tag that was
                    // extended above.
                    mSyncService.sync();
                    go2MainActivity();

                    mApplication.reportThread(true);
                }
            }

            @Override
            public void onFail(Context context, ApiProcess.Params params, JSONObject jsonObject) {
                super.onFail(context, params, jsonObject);
            }
        };
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        switch (event.getTag()) {
            // request_2 is the tag initTag uses, so this branch receives the init-tag response.
            case R.id.request_2: {
                // Stores the raw response text with the current tag as its type, so the lookup in
                // go2MainActivity finds it and skips the request next time.
                Caches caches = new Caches();
                caches.setContent(event.getData().toString());
                caches.setType(IDENTITY_INIT_TAG);
                mCachesDao.insert(caches);
            }
            break;
            default:
                break;
        }
    }

    public void go2MainActivity() {
        if (mIsClearLocalPwd) {
            CommonUtility.SharedPreferencesUtility.clear(activity, "screenLock");
        }
        // On a first login this method opens the invite code screen and posts no login event here.
        if (isFirstLogin) {
            InviteCodeActivity_.intent(activity).mExtraAction(mExtraAction).start();
        } else {
            EventTypeLoginOrLogout eventLogin = new EventTypeLoginOrLogout();
            eventLogin.setLoginStatus(1);//登录
            EventBus.getDefault().post(eventLogin);
            if (!mIsBackPre) {
                MainActivity_.intent(activity).mExtraAction(mExtraAction).start();
            }
            // Closes both login screens so that back navigation does not return to them.
            mApplication.finishActivity(FastLoginActivity_.class);
            mApplication.finishActivity(LoginActivity_.class);
            finish();
        }
        // Runs on both branches: it fetches the cached rows whose type equals the current per-user
        // tag.
        List<Caches> cachesList = mCachesDao.queryBuilder()
                .where(CachesDao.Properties.Type.eq(IDENTITY_INIT_TAG))
                .list();
        if (cachesList.isEmpty()) {
            initTag();
        } else {
            mCache = cachesList.get(0);
            // A row whose type differs from the current tag also triggers a fresh request.
            if (!IDENTITY_INIT_TAG.equals(mCache.getType())) {
                initTag();
            }
        }
        finish();
    }


    /**
     * Sends the map from getJSONPutMap to the init-tag endpoint with tag request_2. The reply
     * arrives in onSuccess, where it is cached.
     */
    private void initTag() {
        HashMap<String, Object> params = NetUtility.getJSONPutMap();
        mRequestInterceptor.request(activity, "/weitang/patients/init_tag", params, this, R.id.request_2);
    }
}
