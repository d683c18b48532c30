/*
 * Links the patient's account to a Mi sign-in so that steps are read from it. afterView shows the
 * bound or unbound state from the stored patient's miStatus. The button opens the Mi login page,
 * and the login event carries the Mi user id and token. Those go to the profile update and, only
 * once it succeeds, into the local user.
 */
package com.evdetec.patient.activities.pedometer.activity;

import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.pd.api.IPatientNetService;
import com.alnedex.py.activity.XiaoMiLoginActivity_;
import com.alnedex.py.event.EventTypeXiaoMiLogin;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 绑定手环 (幸运走)：绑定小米运动后，步数取自小米运动 (miStatus 为 1)。"绑定"打开小米的登录页
 * (XiaoMiLoginActivity)，它回来的用户 id 与 token 存到服务器 (~/patients/update_profile) 和本地用户。
 */
@EActivity(R.layout.activity_binding_bracelet)
public class BindingBraceletActivity extends WBaseActivity {

    @ViewById
    TextView mTextBindStatus;
    @ViewById
    View mEffectBtnBindXiaomi;

    @AfterViews
    public void afterView() {
        initActionBar();
        mActionBar.setNavTitle("绑定手环");
        // Only miStatus 1 counts as bound; any other value shows the bind button.
        showBound(mPatient.getMiStatus() == 1);
    }

    @Click
    public void mEffectBtnBindXiaomi() {
        XiaoMiLoginActivity_.intent(activity).start();
    }

    /**
     * The Mi sign-in answered: the Mi user id and token bind the account on the server, then in the
     * local user.
     */
    public void onEventMainThread(EventTypeXiaoMiLogin event) {
        // One map serves as the request body and, on success, as the patch for the local user, so
        // both get the same fields; it is final because the callback reads it.
        final Map<String, Object> param = new HashMap<>();
        param.put("miStatus", 1);
        param.put("userIdFromMI", event.getUserId());
        param.put("tokenFromMI", event.getAppToken());
        mApiProcess.execute(activity, ServiceManager.createService(activity, IPatientNetService.class).updateUserProfile(param),
                new OnApiCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        mUserUtility.updateLocalUser(new JSONObject(param));
                        // Re-read so that mPatient carries miStatus 1 for later checks on this
                        // screen.
                        mPatient = mUserUtility.getUserEntity();
                        showBound(true);
                    }
                });
    }

    private void showBound(boolean bound) {
        mTextBindStatus.setText(bound ? "已绑定小米运动，步数取自小米运动" : "绑定小米运动后，步数取自小米运动");
        mEffectBtnBindXiaomi.setVisibility(bound ? View.GONE : View.VISIBLE);
    }
}
