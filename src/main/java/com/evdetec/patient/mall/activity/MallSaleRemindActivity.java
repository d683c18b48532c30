/*
 * Collects a phone number and an SMS verification code to set up a sale reminder. Typing in the
 * phone field enables the SMS button only at exactly 11 characters, and typing in the code field
 * enables the confirm button whenever it is not empty. Tapping the SMS button sends an encrypted
 * code request, and when that succeeds the button's countdown starts. Tapping confirm sends the
 * phone and code to the bind endpoint; when that succeeds, EventSaleRemind is posted on the
 * default EventBus and the screen closes. Both responses come back through onSuccess, which tells
 * them apart by their request tags.
 */
package com.evdetec.patient.mall.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.mall.event.EventSaleRemind;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.AESEncryAndDeEncry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.common.widget.CountdownTextView;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_mall_sale_remind)
public class MallSaleRemindActivity extends WBaseActivity {

    @Extra
    int mGoodId;

    @ViewById
    CleanableEditText mCleanEditPhone;
    @ViewById
    CountdownTextView mBtnGetSMS;
    @ViewById
    EditText mBaseEditCode;
    @ViewById
    EffectColorButton mBtnSure;

    String mPhone;
    String mCode;

    /**
     * Request tags are passed with each call and matched in onSuccess, so the two values must
     * differ for each response to reach its own branch.
     */
    final int REQ_SMS = R.id.request_1;
    final int REQ_BIND_MOBILE = R.id.request_2;

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("设置开售提醒");
        // The watcher runs on every edit, so the SMS button state stays in step with the field;
        // deleting one digit from an 11-digit number, for example, disables the button again.
        mCleanEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The SMS button is only usable once a full 11-digit phone number is entered
                if (editable.length() == 11) {
                    mBtnGetSMS.setBgColor(new int[]{0xFF00C27E, 0xFF199E6B});
                    mBtnGetSMS.setEnabled(true);
                } else {
                    mBtnGetSMS.setBgColor(new int[]{0xFFCCCCCC, 0xFFCCCCCC});
                    mBtnGetSMS.setEnabled(false);
                }
            }
        });
    }

    @Click({R.id.mBtnGetSMS, R.id.mBtnSure})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.mBtnSure:
                // Both fields are read again on confirm, so the phone that gets bound is whatever
                // the field holds now, not necessarily the number the code was sent to; only the
                // code is checked for emptiness here.
                mCode = CommonUtility.UIUtility.getText(mBaseEditCode);
                mPhone = CommonUtility.UIUtility.getText(mCleanEditPhone);


                if (CommonUtility.Utility.isNull(mCode)) {
                    CommonUtility.UIUtility.toast(activity, "请输入验证码");
                    return;
                }

                bindMobile();
                break;
            case R.id.mBtnGetSMS:
                mPhone = CommonUtility.UIUtility.getText(mCleanEditPhone);
                // Only emptiness is checked here; the 11-character rule is enforced by the watcher
                // keeping the button disabled.
                if (CommonUtility.Utility.isNull(mPhone)) {
                    CommonUtility.UIUtility.toast(activity, "请输入手机号码");
                    return;
                }

                getSMSCode();
                break;
        }
    }

    void getSMSCode() {
        // The mobile and device id travel together as a JSON string, encrypted into the para
        // parameter, while the device id is also sent unencrypted as deviceId.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mobile", mPhone);
            String deviceId = CommonUtility.DeviceInfoUtility.getDeviceId(activity);
            // Fall back to a fixed id when the device id is unavailable
            deviceId = CommonUtility.Utility.isNull(deviceId) ? "qwertyuiop" : deviceId;
            jsonObject.put("device_id", deviceId);

            HashMap<String, Object> params = NetUtility.getJSONPostMap();
            params.put("deviceId", deviceId);
            params.put("para", AESEncryAndDeEncry.encrypt(jsonObject.toString()));
            params.put("smsType", 4);

            mRequestInterceptor.request(activity, "/weitang/account/verification_code", params, this, REQ_SMS);

        } catch (Exception e) {
            // A failure while building or encrypting the payload is only logged, so no request is
            // sent and the countdown does not start.
            e.printStackTrace();
        }
    }

    void bindMobile() {

        // Sends a PUT carrying the phone and code as read in onClick; nothing on this side ties
        // them to the earlier SMS request.
        mRequestInterceptor.request(activity, "/weitang/users/bind_mobile",
                NetUtility.getJSONPutMap()
                        .params("mobile", mPhone)
                        .params("verificationCode", mCode),
                this, REQ_BIND_MOBILE, true);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        switch (eventTypeRequest.getTag()) {
            case REQ_SMS:
                // The countdown starts only after the server accepts the SMS request, so a failed
                // request leaves the button without a countdown.
                mBtnGetSMS.startCount();
                mBtnSure.setClickable(true);
                break;
            case REQ_BIND_MOBILE:
                // Subscribers are told through the default EventBus rather than through an
                // activity result, and then the screen closes.
                EventBus.getDefault().post(new EventSaleRemind());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The annotation binds this to the code field; apart from setClickable after an SMS success,
     * this is the only place the confirm button's state changes.
     */
    @AfterTextChange(R.id.mBaseEditCode)
    public void afterTextChange(Editable editable) {
        if (CommonUtility.Utility.isNull(editable)) {
            mBtnSure.setBgColor(new int[]{0xFFCCCCCC, 0xFFCCCCCC});
            mBtnSure.setEnabled(false);
        } else {
            mBtnSure.setBgColor(new int[]{0xFF00C27E, 0xFF199E6B});
            mBtnSure.setEnabled(true);
        }
    }
}
