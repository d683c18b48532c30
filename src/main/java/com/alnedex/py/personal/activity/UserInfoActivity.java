/*
 * Shows the signed-in patient's profile: avatar, nickname and mobile are filled first from the
 * locally stored user, then a request to "/weitang/patients/fetch_profile" is sent. Its reply is
 * saved as the user secret and posted as EventTypeUpdatePatientInfo, which onEvent here handles by
 * redrawing. A picked image, arriving as a path list with request code 0, is uploaded, and the
 * returned URL is saved and posted the same way. Other rows open the nickname, mobile, password
 * and phone screens. Logout clears session, user, goal, preference and cache data before going to
 * login.
 */
package com.alnedex.py.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hyphenate.chat.ChatClient;
import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.NotificationManagementUtility_;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.CachesDao;
import com.alnedex.pd.patient.activity.ChangePhoneActivity_;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.utility.IntentUtility;
import com.alnedex.pd.utility.PDUtility;
import com.alnedex.picturemanager.MultiImageSelectorActivity;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/***
 * 个人信息界面
 */
@EActivity
public class UserInfoActivity extends UpdateUserInfoBaseActivity {

    /**
     * Preference key removed during logout.
     */
    public static final String NEWTIPS = "NEWTIPS";

    @ViewById
    public ImageLoaderView mIvUserAvatar;
    @ViewById
    public ItemLayout mItemName;
    @ViewById
    public ItemLayout mItemNickName;
    @ViewById
    public ItemLayout mItemSex;
    @ViewById
    public ItemLayout mItemBirthday;
    @ViewById
    public ItemLayout mItemPhone;
    @ViewById
    public ItemLayout mItemRelationship;
    @ViewById
    public ItemLayout mItemAddress;
    @ViewById
    public ItemLayout mItemChangePassword;
    @ViewById
    public ItemLayout mItemContactName;
    @ViewById
    public ItemLayout mItemContactMobile;
    @ViewById
    public EffectColorButton mBtnOutLogin;
    @Bean
    public CookieStoreManager mCookieManager;

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, including returns from the edit screens this one opens.
        PYApplication.mReport.saveOnClick(activity, new ActionInfo("10128", "1000", 88));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout in onCreate makes the injected views available before initViews runs.
        setContentView(R.layout.activity_personal_user_info);
    }

    @AfterViews
    public void initViews() {
        initActionBar();
        mActionBar.setNavTitle("个人信息");
        // The avatar row is looked up by id rather than injected, and it is wired only if the
        // layout has it.
        View viewUserAvater = findViewById(R.id.lyt_user_avater);
        if (null != viewUserAvater)
        	viewUserAvater.setOnClickListener(this);

        // Only these rows and the avatar row are wired in this method; the other ids checked in
        // onClick are not wired here.
        mItemNickName.setOnClickListener(this);
        mItemPhone.setOnClickListener(this);
        mItemChangePassword.setOnClickListener(this);

        // Local data is shown first, so the screen is filled before the profile reply arrives.
        initData();
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        // The reply comes back tagged request_5 and is handled in onSuccess.
        mRequestInterceptor.request(activity, "/weitang/patients/fetch_profile", params, this, R.id.request_5, false);
        // Runs right after the profile request is sent, not after its reply.
        prepare();
    }

    public void prepare() {
    }

    private void initData() {
        // mPatient is reassigned from the stored user on every call.
        mPatient = mUserUtility.getUserEntity();
        mIvUserAvatar.loadImage(CommonUtility.ImageUtility.formatUrl(mPatient.avatar), mPatient.getDefaultAvatar());
        mItemNickName.getTextRight2().setText(mPatient.name);
        // When the mobile is empty, the phone row keeps whatever text it already had.
        if (!CommonUtility.Utility.isNull(mPatient.getMobile()))
            mItemPhone.getTextRight2().setText(mPatient.getMobile());
    }


    public void onEvent(EventTypeUpdatePatientInfo eventTypeUpdatePatientInfo) {
        // A null patient in the event leaves the current mPatient in place.
        if (!CommonUtility.Utility.isNull(eventTypeUpdatePatientInfo.mPatient))
            mPatient = eventTypeUpdatePatientInfo.mPatient;
        initData();
    }

    public void selectPhoto() {
    	MultiImageSelectorActivity.go2AlbumActivitySingleMode(activity, true);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.lyt_user_avater) {
            selectPhoto();
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10128", "1001", 335));
        } else if (viewId == R.id.mItemNickName) {
            ChangeNickNameActivity_.intent(activity).start();
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10128", "1001", 336));
        } else if (viewId == R.id.mItemPhone) {
            ChangeMobileActivity_.intent(activity).start();
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10128", "1001", 337));
        } else if (viewId == R.id.mItemChangePassword) {// 修改密码
            // The action string is built from the package name and ".action.alnedex.fastlogin";
            // mType 3 is passed as an extra to whichever screen handles it.
            Intent intent = new Intent(CommonUtility.formatString(activity.getPackageName(), ".action.alnedex.fastlogin"));
            intent.putExtra("mType", 3);
            activity.startActivity(intent);
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10128", "1001", 339));
        } else if (viewId == R.id.mItemTel) {// 更换手机 
            ChangePhoneActivity_.intent(activity).start();
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10128", "1001", 338));
        }  else if (viewId == R.id.mBtnOutLogin) {// 退出登录
            // The logout steps run only when the dialog's listener fires.
            final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确认退出当前账号？");
            dialog.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The chat logout runs asynchronously, and the steps below do not wait for it.
                    kefuLoginOut();
                    // 清除cookie
                    mCookieManager.clearAll();

                    // 清除个人信息
                    mUserUtility.updateLocalUser(mPatient.init());

                    //重置管理目标
                    mManageGoalEntity.initManagerGoal();
                    // The goal is reset in memory first, then persisted.
                    mManageGoalUtility.updateManageGoalEntity();

                    // 重置总热量
                    CommonUtility.SharedPreferencesUtility.put(activity, "zong_re_liang", 0);
                    // 重置消息提醒
                    CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_IS_NEED_SHOW_NEW_NOTIFICATION", -1);
                    CommonUtility.SharedPreferencesUtility.remove(activity, UserInfoActivity.NEWTIPS);

                    // 重置用药数据
                    CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_MEDICINE_LOGIC_LIST", "");
                    // Stored as the long 0L, so anything reading this key later gets a long.
                    CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_MEDICINE_LOGIC", 0L);

                    // 清除优惠券最大id
                    CommonUtility.SharedPreferencesUtility.remove(activity, "couponMaxId");

                    //清除保存AccessId在内存中
                    mApplication.initAccessIdSecretKey();

                    // 登录状态改变
                    EventTypeLoginOrLogout eventLogin = new EventTypeLoginOrLogout();
                    // Status 2 is posted to every subscriber of the login or logout event.
                    eventLogin.setLoginStatus(2);
                    EventBus.getDefault().post(eventLogin);

                    // 清除数据库其他缓存数据
                    CachesDao cachesDao = mApplication.getDaoSession().getCachesDao();
                    // Deletes every row in the caches table.
                    cachesDao.deleteAll();

                    // MainActivity_ is finished by class name before the login screen is opened.
                    mApplication.finishActivity("MainActivity_");
                    IntentUtility.go2Login(activity);
                    NotificationManagementUtility_.getInstance_(activity).cancelAllNotification();
                    finish();
                }
            });
            PYApplication.mReport.saveOnClick(activity, new ActionInfo("10128", "1001", 340));
        }
    }

    /**
     * 退出环信服务器
     */
    private void kefuLoginOut() {
        // Any exception from the chat client is swallowed, so logout continues either way.
        try {
            final ChatClient chatClient = ChatClient.getInstance();
            // Logout is tried only when the client is both connected and logged in; otherwise it
            // only writes a log.
            if (chatClient.isConnected() && chatClient.isLoggedInBefore()) {
                chatClient.logout(true, new com.hyphenate.helpdesk.callback.Callback() {
                    public void onSuccess() {
                        CommonUtility.DebugLog.e("9527", "环信登出成功");
                        // The unread count is reset only when the chat logout succeeds.
                        PDUtility.setXiaoBangUnreadCount(activity, 0);
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }

                    @Override
                    public void onError(int i, String s) {
                        CommonUtility.DebugLog.e("9527", "环信登出失败");
                    }
                });
            } else {
                CommonUtility.DebugLog.e("9527", "环信没有连接服务器或者没有登录");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        int reqTag = eventTypeRequest.getTag();
        if (reqTag == R.id.request_5) {
            JSONObject data = eventTypeRequest.getData();
            // The profile sits under "domain"; it is saved as the user secret and converted into a
            // Patient.
            data = data.optJSONObject("domain");
            mUserSecret.saveUserSecret(data);
            mPatient = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(data, Patient.class);

            // The post also reaches onEvent here, which redraws the screen.
            EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mPatient));
        } else if (reqTag == R.id.request_6) {
            //上传头像返回
            JSONObject jsonObject = eventTypeRequest.getData();
            // The new URL is read from extendedProperties.url in the upload reply; it is saved
            // locally before being shown and posted.
            mPatient.avatar = jsonObject.optJSONObject("extendedProperties").optString("url");
            mUserUtility.updateLocalUser(mPatient);
            mIvUserAvatar.loadImage(mPatient.avatar);

            EventTypeUpdatePatientInfo e = new EventTypeUpdatePatientInfo(mPatient);
            EventBus.getDefault().post(e);
        }
    }

	/**
	 * resultCode is not checked: any non-empty path list under request code 0 triggers an upload,
	 * and only the first path is used.
	 */
	@OnActivityResult(0)
	public void onResultFileManager(int resultCode, @OnActivityResult.Extra("identity_filepath") ArrayList<String> filePath) {
		if (!CommonUtility.Utility.isNull(filePath) && !filePath.isEmpty())
			updateUserAvatar(filePath.get(0));
	}

	// 更新头像
	private void updateUserAvatar(String mFilePath) {
		HashMap<String, Object> params = NetUtility.getJSONPostMap();
		// 头像
		params.put("type", 1);
		// The picked file is sent by its path; the reply comes back tagged request_6.
		params.put("file", new File(mFilePath));
		mRequestInterceptor.request(activity, null, "/weitang/public/picture/upload", params, activity, R.id.request_6, true, true);
	}
}
