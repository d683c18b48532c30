/*
 * Phone-number entry screen shared by three flows chosen by the mType extra: login, which also
 * registers unknown numbers, forgotten password, and password change. afterViews shapes the layout
 * for the mode and attaches this class as the input watcher, which enables next only for an
 * 11-character number. Next forwards the number, mode and navigation extras to the validation-code
 * screen. onNewIntent rereads the mode and reruns the setup.
 */
package com.evdetec.patient.access;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.view.ThemeInputView;
import com.alnedex.py.web.WebOperateActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fast_login)
public class FastLoginActivity extends WBaseActivity implements ThemeInputView.WTextWatcher {

    /**
     * Mode values; any other mType gets only the action bar setup and watcher.
     */
    public static final int TYPE_LOGIN = 1, TYPE_FORGET_PASSWORD = 2, TYPE_CHANGE_PASSWORD = 3;

    @Extra int mType = TYPE_LOGIN;

    /**
     * Passed through unchanged to the validation-code screen.
     */
    @Extra public boolean mIsBackPre;

    @ViewById TextView mTextAgreement, mTextNormalLogin;
    @ViewById CheckBox mCheckBoxAgreement;
    @ViewById EffectColorButton mBtnNext;
    @ViewById ThemeInputView mThemeInputTelephone;
    @ViewById View mImageAppName, mLayoutAgreement;


    @AfterViews
    void afterViews() {
        initActionBar();
        if (mType == TYPE_LOGIN) {
            mActionBar.setVisibility(View.GONE);
            mImageAppName.setVisibility(View.VISIBLE);
            mLayoutAgreement.setVisibility(View.VISIBLE);
            mTextNormalLogin.setVisibility(View.VISIBLE);
            mTextAgreement.setText(Html.fromHtml("未注册微糖账号的手机号，登录时将自动进行注册，且代表已阅读并同意<font color='#30c17c'>《微糖用户协议》</font>。"));
            mTextNormalLogin.setText(Html.fromHtml("已经有账户了，<font color='#30c17c'>普通登录</font>"));
        } else if (mType == TYPE_FORGET_PASSWORD) {
            mActionBar.setVisibility(View.VISIBLE);
            mActionBar.setNavTitle("找回密码");
            mImageAppName.setVisibility(View.GONE);
            mLayoutAgreement.setVisibility(View.GONE);
            mTextNormalLogin.setVisibility(View.GONE);
        } else if (mType == TYPE_CHANGE_PASSWORD) {
            mActionBar.setVisibility(View.VISIBLE);
            mActionBar.setNavTitle("修改密码");
            mImageAppName.setVisibility(View.GONE);
            mLayoutAgreement.setVisibility(View.GONE);
            mTextNormalLogin.setVisibility(View.GONE);
            // Change-password mode prefills the patient's mobile and enables next directly rather
            // than leaving it to the watcher, which is attached only at the end of this method.
            mThemeInputTelephone.getEditTextView().setText(mPatient.mobile);
            mBtnNext.setEnabled(true);
        }
        mThemeInputTelephone.setTextWatcher(this);
    }

    @Override
    protected void onResume() {
        // Page-view events are reported only for login and forgotten-password modes, not
        // change-password.
        if(mType == TYPE_LOGIN){
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10025", "1000", 88));
        }else if (mType == TYPE_FORGET_PASSWORD) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10026", "1000", 88));
        }
        super.onResume();
    }
    
    @Click({R.id.mBtnNext, R.id.mTextAgreement, R.id.mTextNormalLogin})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.mBtnNext:
                if(mType == TYPE_LOGIN){
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10025", "1001", 287));
                }else if (mType == TYPE_FORGET_PASSWORD) {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10026", "1001", 296));
                }
                String telephone = CommonUtility.UIUtility.getText(mThemeInputTelephone.getEditTextView());
                // An empty number stops here with a prompt; no format check is made beyond the
                // 11-character gate that enables the button.
                if (CommonUtility.Utility.isNull(telephone)) {
                    CommonUtility.UIUtility.toast(activity, "请输入手机号码");
                    return;
                }
                // The mode and back-navigation flags, including the inherited isBackHome, are
                // forwarded so the next screen sees the same flow settings.
                ValidateCodeActivity_.intent(activity).mExtraAction(mExtraAction).mTelephone(telephone).mType(mType).isBackHome(isBackHome).mIsBackPre(mIsBackPre).start();
                break;
            case R.id.mTextAgreement:
                WebOperateActivity_.go2Page(activity, "微糖用户协议", "http://www.appvendor.example/m/terms.php?v=v2&t=p");
                break;
            case R.id.mTextNormalLogin:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10025", "1001", 288));
                // Switches to password login, forwarding only the action extra.
                LoginActivity_.intent(activity).mExtraAction(mExtraAction).start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without mType falls back to 1, the login mode; afterViews then reapplies
        // visibility and reattaches the watcher to the same views.
        mType = intent.getIntExtra("mType", 1);
        afterViews();
    }

    @Override
    public void onTextFirstInput() {
    }

    @Override
    public void onTextEmpty() {
        mBtnNext.setEnabled(false);
    }

    @Override
    public void onTextHasInput() {
        // Exactly 11 characters ticks the agreement box and enables next; for example, 10 or 12
        // characters untick it and disable next. The checkbox is set here but is not read when
        // next is clicked.
        if (mThemeInputTelephone.getEditTextView().length() == 11) {
            mCheckBoxAgreement.setChecked(true);
            mBtnNext.setEnabled(true);
        } else {
            mCheckBoxAgreement.setChecked(false);
            mBtnNext.setEnabled(false);
        }
    }
}
