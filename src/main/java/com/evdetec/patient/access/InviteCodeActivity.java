/*
 * Optional invite-code step. Next is enabled on first input and disabled when the field empties,
 * and pressing it checks the code locally before posting it to the server. On success, the earlier
 * login screens and this one close and the first profile-completion screen opens. Skip opens that
 * screen directly, without a request.
 */
package com.evdetec.patient.access;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.register.activity.UserInfoComplete1Activity_;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.view.ThemeInputView;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_invite_code)
public class InviteCodeActivity extends WBaseActivity implements ThemeInputView.WTextWatcher {

    @ViewById ThemeInputView mThemeInputInviteCode;
    @ViewById View mBtnNext, mBtnSkip;

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("邀请码");
        mThemeInputInviteCode.setTextWatcher(this);
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
		PDApplication.mReport.saveOnClick(activity, new ActionInfo("10105", "1000", 88));
	}

	@Override
    public void onTextEmpty() {
        mBtnNext.setEnabled(false);
    }

    @Override
    public void onTextHasInput() {

    }

    @Override
    public void onTextFirstInput() {
        // Enabling happens on first input only; onTextHasInput leaves the button state unchanged.
        mBtnNext.setEnabled(true);
    }

    @Override
    @Click({R.id.mBtnNext, R.id.mBtnSkip})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.mBtnNext:
            	WApplication.mReport.saveOnClick(activity, new ActionInfo("10105", "1001", 291));
                String referenceId = CommonUtility.UIUtility.getText(mThemeInputInviteCode.getEditTextView());
                if(CommonUtility.Utility.isNull(referenceId)) {
                    CommonUtility.UIUtility.toast(activity, "请输入推荐人id");
                    return;
                }
                // Codes of 8 or more characters are rejected locally, so at most 7 are sent; for
                // example, 1234567 passes and 12345678 shows an error.
                if(referenceId.length() >= 8) {
                    CommonUtility.UIUtility.toast(activity, "邀请码不正确");
                    return;
                }
                // The code is inserted raw into the request path, while reportUrl receives the
                // unfilled template. The activity is passed as the callback, so onSuccess below
                // handles the reply.
                mRequestInterceptor.request(activity, String.format("/weitang/account/reference/%s", referenceId), NetUtility.getJSONPostMap()
                        .reportUrl("/alnedex/account/reference/{referenceId}"), activity);
                break;
            case R.id.mBtnSkip:
            	WApplication.mReport.saveOnClick(activity, new ActionInfo("10105", "1001", 292));
            	UserInfoComplete1Activity_.intent(activity).mExtraAction(mExtraAction).start();
            	break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // The earlier login-flow screens are handed to the application by class to be finished
        // before this one finishes and profile completion starts.
        mApplication.finishActivity(FastLoginActivity_.class);
        mApplication.finishActivity(ValidateCodeActivity_.class);
        finish();
        UserInfoComplete1Activity_.intent(activity).mExtraAction(mExtraAction).start();
    }
}
