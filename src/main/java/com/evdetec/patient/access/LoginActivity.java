/*
 * Presents the password login screen and sends the user on to password login, SMS fast login,
 * password recovery, or third-party sign-in through WEIXIN or QQ. Text watchers on the phone and
 * password inputs enable the login button only while both inputs hold text. Each login path first
 * clears the cookie store. It then sends its request through mApiProcess with the inherited
 * mOnApiCallBackListener, which receives the response. Third-party sign-in runs in two stages:
 * thirdAuth runs OAuth verification, its completion asks the share SDK for the platform profile
 * through userInfoListener, and that listener feeds loginQQAndWX. The lifecycle overrides forward
 * activity results, saved state and release to the share SDK so that these callbacks can arrive.
 */
package com.evdetec.patient.access;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.access.register.BaseLoginActivity;
import com.evdetec.patient.application.WApplication;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.api.IAccountService;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.view.ThemeInputView;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseLoginActivity {

    /**
     * Phone and password inputs; their two text watchers together decide whether mBtnLogin is
     * enabled.
     */
    @ViewById
    ThemeInputView mThemeInputPhone, mThemeInputPassword;
    @ViewById
    View mBtnLogin;
    /**
     * Eye icon that toggles password visibility; its drawable is swapped to mirror the current
     * state.
     */
    @ViewById
    ImageLoaderView mImagePasswordEyes;

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page-view report each time the screen comes to the foreground, not only when
        // it is first created.
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10108", "1000", 88));
    }

    @AfterViews
    void initView() {
        // The two watchers mirror each other: emptying either input disables login, and the first
        // character typed into one enables login only if the other already has text. For example,
        // with the phone filled, the first password character enables the button, and clearing the
        // password disables it again.
        mThemeInputPhone.setTextWatcher(new ThemeInputView.WTextWatcher() {
            // Continued typing needs no action, because the enabled state changes only at the
            // empty and non-empty transitions.
            @Override
            public void onTextHasInput() {
            }

            @Override
            public void onTextEmpty() {
                mBtnLogin.setEnabled(false);
            }

            @Override
            public void onTextFirstInput() {
                if (!CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mThemeInputPassword.getEditTextView())))
                    mBtnLogin.setEnabled(true);
            }
        });
        mThemeInputPassword.setTextWatcher(new ThemeInputView.WTextWatcher() {
            @Override
            public void onTextHasInput() {
            }

            @Override
            public void onTextEmpty() {
                mBtnLogin.setEnabled(false);
            }

            @Override
            public void onTextFirstInput() {
                if (!CommonUtility.Utility.isNull(CommonUtility.UIUtility.getText(mThemeInputPhone.getEditTextView())))
                    mBtnLogin.setEnabled(true);
            }
        });
    }

    @Override
    @Click({R.id.mBtnLogin, R.id.imgbtn_login_weixin, R.id.imgbtn_login_qq, R.id.mText2FastLogin, R.id.text_forget_password, R.id.mImagePasswordEyes})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mImagePasswordEyes:
                EditText editPassword = mThemeInputPassword.getEditTextView();
                // The literal 144 is the input type this toggle sets for the shown state, so it
                // also serves as the test. Any other type, including the one set by the layout,
                // counts as hidden, so the first tap switches to 144 with the highlighted icon.
                if (editPassword.getInputType() == 144) {
                    mImagePasswordEyes.loadLocalDrawable(R.drawable.icon_password_eyes_normal);
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    mImagePasswordEyes.loadLocalDrawable(R.drawable.icon_password_eyes_hl);
                    editPassword.setInputType(144);
                }
                // Moves the cursor to the end of the password after the input type change, so the
                // user can keep typing where they left off.
                Editable editable = editPassword.getText();
                Selection.setSelection(editable, editable.length());
                break;
            case R.id.text_forget_password:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10108", "1001", 192));
                // Password recovery reuses FastLoginActivity with mType 2, the value that the
                // reset branches of ValidateCodeActivity and ResetPasswordActivity check for;
                // mIsBackPre is passed on unchanged.
                FastLoginActivity_
                        .intent(activity)
                        .mType(2)
                        .mIsBackPre(mIsBackPre)
                        .start();
                // This screen finishes on the recovery route, unlike the fast-login route below,
                // which leaves it on the stack.
                finish();
                break;
            case R.id.mBtnLogin:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10108", "1001", 191));
                String tel = CommonUtility.UIUtility.getText(mThemeInputPhone.getEditTextView());
                // Validation stops at the first empty field; phone is checked before password, so
                // with both empty only the phone prompt appears.
                if (CommonUtility.Utility.isNull(tel)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入手机号");
                    return;
                }
                String password = CommonUtility.UIUtility.getText(mThemeInputPassword.getEditTextView());
                if (CommonUtility.Utility.isNull(password)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入密码");
                    return;
                }
                // Clears all stored cookies before logging in, so nothing from an earlier session
                // goes along with the new login.
                mCookieStoreManager.clearAll();
                // setShowDialog(true) asks ApiProcess to show its progress dialog for this call;
                // the device id is sent together with the credentials.
                HashMap<String, Object> params = ApiProcess.Params.build()
                        .param("phoneNum", tel)
                        .param("password", password)
                        .param("deviceId", CommonUtility.DeviceInfoUtility.getDeviceId(activity))
                        .setShowDialog(true);
                mApiProcess.execute(activity, ServiceManager.createService(activity, IAccountService.class).login(params), mOnApiCallBackListener);
                // The keyboard is hidden as soon as the request is dispatched, not when it
                // completes.
                CommonUtility.UIUtility.hideKeyboard(activity);
                break;
            case R.id.mText2FastLogin:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10108", "1001", 295));
                // Opens fast login without an mType and keeps this screen open underneath.
                FastLoginActivity_
                        .intent(activity)
                        .mIsBackPre(mIsBackPre)
                        .start();
                break;
            case R.id.imgbtn_login_weixin:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10108", "1001", 194));
                thirdAuth(SHARE_MEDIA.WEIXIN, "微信");
                break;
            case R.id.imgbtn_login_qq:
                // The QQ branch records no click report, unlike the WEIXIN branch.
                thirdAuth(SHARE_MEDIA.QQ, "QQ");
                break;
        }

    }

    /**
     * Starts OAuth only if the platform's client app is installed; otherwise it shows a toast that
     * uses the given display name. The loading view shown in onStart is hidden in every callback
     * that ends this stage. On success, control passes to userInfoListener through
     * getPlatformInfo.
     */
    private void thirdAuth(SHARE_MEDIA plat, String name) {
        boolean isInstall = UMShareAPI.get(activity).isInstall(activity, plat);
        if (isInstall) {
            UMShareAPI.get(activity).doOauthVerify(activity, plat, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    LoadingView.show(activity);
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    LoadingView.hide(activity);
                    CommonUtility.DebugLog.e("mark", "authListener ==============>>>>" + platform);
                    // Requests the user profile for the platform that completed authorisation; the
                    // result arrives in userInfoListener.
                    UMShareAPI.get(activity).getPlatformInfo(activity, platform, userInfoListener);
                }

                @Override
                public void onError(SHARE_MEDIA plat, int action, Throwable t) {
                    LoadingView.hide(activity);
                    CommonUtility.UIUtility.toast(activity, "授权失败");
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    LoadingView.hide(activity);
                    CommonUtility.UIUtility.toast(activity, "取消授权");
                }
            });

        } else {
            CommonUtility.UIUtility.toast(activity, "您没有安装“" + name + "”客户端，请使用其他登陆方式");
        }
    }

    /**
     * Second stage of third-party sign-in: receives the platform profile map and turns it into a
     * login request. It is a field, so every getPlatformInfo call gets the same listener instance.
     */
    UMAuthListener userInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LoadingView.show(activity);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            try {
                String nickname = data.get("name");
                // Gender defaults to "1", and only the exact values 男 and 女 are mapped, to "1" and
                // "2". A missing or different value, for example null, keeps "1".
                String gender = "1";
                String genderStr = data.get("gender");
                if ("男".equals(genderStr)) {
                    gender = "1";
                } else if ("女".equals(genderStr)) {
                    gender = "2";
                }
                // Each value is read by the key name the share SDK uses in its profile map; an
                // absent key yields null, which loginQQAndWX filters out for the optional fields.
                String openId = data.get("openid");
                String unionid = data.get("unionid");
                String accessToken = data.get("accessToken");
                String avatar = data.get("iconurl");

                loginQQAndWX(platform, nickname, gender, openId, unionid, accessToken, avatar);
            } catch (Exception e) {
                // Any exception while reading the profile or building the request is only printed;
                // the user sees no message.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LoadingView.hide(activity);
            CommonUtility.UIUtility.toast(activity, "获取用户信息失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LoadingView.hide(activity);
            CommonUtility.UIUtility.toast(activity, "取消授权");
        }
    };

    /**
     * Builds the third-party login body from the profile values: name, gender, accessToken and
     * deviceId are always put, while unionId and avatar are added only when non-empty. The WEIXIN
     * or QQ endpoint is chosen by platform identity. The response goes to the same inherited
     * callback as password login.
     */
    private void loginQQAndWX(SHARE_MEDIA platform, String nickname, String gender, String openId, String unionid, String accessToken, String avatar) {
        mCookieStoreManager.clearAll();
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("name", nickname);
        params.put("gender", gender);
        params.put("accessToken", accessToken);
        params.put("deviceId", CommonUtility.DeviceInfoUtility.getDeviceId(activity));
        if (!TextUtils.isEmpty(openId)) {
            params.put("openId", openId);
        }
        if (!TextUtils.isEmpty(unionid)) {
            params.put("unionId", unionid);
        }
        if (!TextUtils.isEmpty(avatar)) {
            params.put("avatar", avatar);
        }
        params.put("openId", openId);
        Observable observable = null;
        if (platform == SHARE_MEDIA.WEIXIN) {
            observable = ServiceManager.createService(activity, IAccountService.class).loginByWX(params);
        } else if (platform == SHARE_MEDIA.QQ) {
            observable = ServiceManager.createService(activity, IAccountService.class).loginByQQ(params);
        }
        mApiProcess.execute(activity, observable, mOnApiCallBackListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets the platform client's result through this forwarding call, and needs
        // it to finish the auth callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when the activity is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the share SDK save its pending state together with the activity's state.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }
}
