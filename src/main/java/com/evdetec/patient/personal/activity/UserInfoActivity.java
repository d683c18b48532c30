/*
 * Shows and edits the logged-in patient's profile: avatar, nickname and phone, with links to the
 * change screens and a logout action. The screen first shows the locally stored user, then fetches
 * the server profile tagged request_5. That reply saves the user secret, rebuilds mPatient,
 * broadcasts EventTypeUpdatePatientInfo and redraws. A picked photo path returns through
 * onResultFileManager and is uploaded under request_6. On success that path becomes the avatar and
 * is saved locally. Logout clears cookies and local user and goal state, then posts a login-status
 * event.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.event.EventTypeSyncPersonalInfo;
import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.filechoose.activity.PhotoToolActivity;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.user.entity.Patient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 个人信息
 */
@EActivity(R.layout.activity_personal_user_info)
public class UserInfoActivity extends UpdateUserInfoBaseActivity {

    @ViewById(R.id.iv_user_avatar)
    ImageLoaderView mIvUserAvatar;
    @ViewById(R.id.item_nick_name)
    ItemLayout      mItemNickName;
    @ViewById(R.id.item_phone)
    ItemLayout      mItemPhone;
    @Bean
    CookieStoreManager mCookieManager;

    /**
     * Holds the local path of the avatar being uploaded until the request_6 reply confirms it.
     */
    private String              mTempAvatar;

    private void initData() {
        // Reloads mPatient from the locally stored user on every call, so the view always reflects
        // local storage.
        mPatient = mUserUtility.getUserEntity();
        mIvUserAvatar.loadImage(CommonUtility.ImageUtility.formatUrl(mPatient.avatar));
        mItemNickName.getTextRight2().setText(mPatient.name);
        // The phone row keeps its layout text when the stored mobile is empty.
        if (!CommonUtility.Utility.isNull(mPatient.getMobile())) {
            mItemPhone.getTextRight2().setText(mPatient.getMobile());
        }
    }

    @AfterViews
    public void initViews() {
        initActionBar();
        mActionBar.setNavTitle("个人信息");
        initData();
        // Local data is drawn first so the screen is filled before the profile reply arrives.
        HashMap<String, Object> params = CommonUtility.Utility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/patients/fetch_profile", params, this, R.id.request_5, false);
    }

    @SuppressWarnings("unused")
	public void onEvent(EventTypeUpdatePatientInfo eventTypeUpdatePatientInfo) {
        // A null patient in the event is ignored; the view is still redrawn from local data.
        if (!CommonUtility.Utility.isNull(eventTypeUpdatePatientInfo.mPatient)) {
            mPatient = eventTypeUpdatePatientInfo.mPatient;
        }
        initData();
    }

    @Click({2131558941, 2131558946, 2131558947, 2131558948, 2131558902, 2131558903, 2131558904, 2131558905, 2131558941,
            2131558949 })
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lyt_user_avater:
                PhotoToolActivity.go2PhotoToolActivity(activity, true);
                break;
            case R.id.item_nick_name:
                ChangeNickNameActivity_.intent(activity).start();
                break;
            case R.id.item_phone:
                ChangeTelephoneActivity_.intent(activity).start();
                break;
            case R.id.item_change_pwd:
                ChangePassWordActivity_.intent(activity).start();
                break;
            case R.id.btn_outLongin:
                // Nothing is cleared until the user confirms in the dialog.
                final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确认退出当前账号？");
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cookies and the local user are reset before the net manager
                        // reinitialises its cookie manager and keys. The logout event is posted
                        // last, after local state is already cleared.
                        mCookieManager.clearAll();
                        mUserUtility.updateLocalUser(mPatient.init());
                        mManageGoalEntity.initManagerGoal();
                        mManageGoalUtility.updateManageGoalEntity();
                        CommonUtility.SharedPreferencesUtility.put(activity, "zong_re_liang", 0);
                        CommonUtility.SharedPreferencesUtility.put(activity,
                                                                   "PREFKEY_IS_NEED_SHOW_NEW_NOTIFICATION",
                                                                   -1);
                        mNetManager.initCookieManager();
                        mNetManager.initAccessIdSecretKey();
                        EventTypeLoginOrLogout eventLogin = new EventTypeLoginOrLogout();
                        eventLogin.setLoginStatus(2);
                        EventBus.getDefault().post(eventLogin);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest response) {
        switch (response.getTag()) {
            case R.id.request_5:
                JSONObject jsonObject = response.getData();
                // The profile sits under "domain"; that object is used both for the secret and for
                // the Patient mapping.
                jsonObject = jsonObject.optJSONObject("domain");
                mUserSecret.saveUserSecret(jsonObject);
                mPatient = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject, Patient.class);
                // Other screens listening for EventTypeUpdatePatientInfo receive the freshly
                // fetched patient.
                EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mPatient));
                initData();
                break;
            case R.id.request_6:
                // The avatar field changes only after the upload succeeds, so a failed upload
                // leaves the stored avatar as it was.
                mPatient.avatar = mTempAvatar;
                mUserUtility.updateLocalUser(mPatient);
                mIvUserAvatar.loadImage(CommonUtility.ImageUtility.formatUrl(mPatient.avatar));
                EventBus.getDefault().post(new EventTypeSyncPersonalInfo());
                break;
        }
    }

    @OnActivityResult(0)
    void onResultFileManager(int resultCode, @OnActivityResult.Extra("identity_filepath") String filePath) {
        // A null or empty path, e.g. when picking is cancelled, skips the upload.
        if (!CommonUtility.Utility.isNull(filePath)) {
            updateUserAvatar(filePath);
        }
    }

    private void updateUserAvatar(String path) {
        mTempAvatar = path;
        HashMap<String, Object> params = CommonUtility.Utility.getPostMap();
        // The file is sent under the "avatar" key, and the same path is kept in mTempAvatar for
        // the success handler.
        params.put("avatar", new File(mTempAvatar));
        mRequestInterceptor.request(activity, null, "account/avatar/update", params, this, R.id.request_6, true, true);
    }

}
