/*
 * Registration form for a member program. It collects name, mobile, a province, city and region
 * chosen from a wheel view, and a pump serial number. During setup it prefills the mobile from
 * mPatient, shows the coupon from the extras as an amount or an image, and sends request_2 for any
 * existing registration. The status in that response sets the submit button's state: 0 and 1 lock
 * the form with different styles, and 2 only relabels the button. The stored values then fill the
 * form, and extendedProperties can replace the coupon display. Submitting checks each field in
 * turn and posts the form as request_1; when that succeeds, the screen closes.
 */
package com.evdetec.patient.medtronic.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.doctor.view.ShopCityWheelView;
import com.evdetec.patient.doctor.view.ShopCityWheelView_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.db.entity.ShopCity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_medtronic_vip_register)
public class MedtronicVipRegisterActivity extends WBaseActivity implements ShopCityWheelView.OnOKClickListener {
    @ViewById(R.id.itemLayout_name)
    ItemLayout mItemLayoutName;
    @ViewById(R.id.itemLayout_mobile)
    ItemLayout mItemLayoutMobile;
    @ViewById(R.id.itemLayout_address)
    ItemLayout mItemLayoutAddress;
    @ViewById(R.id.itemLayout_serializable)
    ItemLayout mItemLayoutSerializable;
    @ViewById(R.id.effectBtn_submit)
    EffectColorButton mEffectColorBtn;
    @ViewById(R.id.linear_coupon)
    View mCouponView;
    @ViewById(R.id.image_pic)
    ImageLoaderView mImagePic;
    @ViewById(R.id.text_money)
    TextView mTextMoney;
    /**
     * Coupon amount as a string. initView parses it, and a value that is non-numeric or not
     * positive falls back to showing mCouponUrl as an image.
     */
    @Extra
    public String mCouponMoney;
    /**
     * Image shown in place of an amount. The detail response may overwrite it with its htmlurl.
     */
    @Extra
    public String mCouponUrl;
    @Extra
    public boolean isFromNotification;

    /**
     * Built once in initView, with this activity as its OK and cancel listener. It is added to the
     * screen on demand and removed by onChoose or cancel.
     */
    ShopCityWheelView mShopCityWheelView;

    /**
     * Location parts, set together by onChoose or setValue. Submit only checks mProvinceName to
     * decide whether a location is missing.
     */
    private String mProvinceName;
    private String mCityName;
    private String mAreaName;

    @AfterViews
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("用户登记");
        mShopCityWheelView = ShopCityWheelView_.build(activity);
        mShopCityWheelView.setOnOKClickListener(this);
        // Prefilled from the patient of the base activity. A later detail response overwrites it
        // through setValue.
        mItemLayoutMobile.getTextRight1().setText(mPatient.getMobile());
        if (!TextUtils.isEmpty(mCouponMoney)) {
            // Examples: "20" shows the amount with a unit suffix. "abc" fails to parse, money
            // stays 0 and the image is shown. "0" and "-5" also lead to the image. A null or empty
            // extra skips both branches, so the layout's own visibility is kept.
            int money = 0;
            try {
                money = Integer.parseInt(mCouponMoney);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (money > 0) {
                mTextMoney.setText(CommonUtility.formatString(mCouponMoney, "元"));
            } else {
                mCouponView.setVisibility(View.GONE);
                mImagePic.setVisibility(View.VISIBLE);
                mImagePic.loadImage(mCouponUrl);
            }
        }
        // Sent once the views are bound, so an earlier registration can restore the button state
        // and field values.
        getVipDetail();
    }

    public void getVipDetail() {
        mRequestInterceptor.request(activity, "/weitang/medtronic/patient/medtronicVipUserRegisterDetail", NetUtility.getJSONGetMap(), this, R.id.request_2);
    }

    @Override
    @Click({R.id.itemLayout_address, R.id.effectBtn_submit})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.itemLayout_address:
                // The keyboard is hidden before the wheel view is added with the push-from-bottom
                // animation.
                CommonUtility.UIUtility.hideKeyboard(v);
                CommonUtility.UIUtility.addView(activity, mShopCityWheelView, R.anim.push_bottom_in);
                break;
            case R.id.effectBtn_submit:
                // Fields are checked in the order name, mobile, location, serial. The first empty
                // one shows a toast and returns without sending a request.
                String name = mItemLayoutName.getTextRight1().getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    CommonUtility.UIUtility.toast(activity, "姓名不能为空!");
                    return;
                }
                String mobile = mItemLayoutMobile.getTextRight1().getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    CommonUtility.UIUtility.toast(activity, "手机号不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(mProvinceName)) {
                    CommonUtility.UIUtility.toast(activity, "所在地不能为空!");
                    return;
                }
                String pumpCode = mItemLayoutSerializable.getTextRight1().getText().toString().trim();
                if (TextUtils.isEmpty(pumpCode)) {
                    CommonUtility.UIUtility.toast(activity, "泵的序列号不能为空!");
                    return;
                }
                // city and region are sent as they are held. After setValue they can be empty
                // strings, because optString returns "" for missing keys.
                Params mParams = NetUtility.getJSONPostMap();
                mParams.put("name", name);
                mParams.put("mobile", mobile);
                mParams.put("province", mProvinceName);
                mParams.put("city", mCityName);
                mParams.put("region", mAreaName);
                mParams.put("pumpCode", pumpCode);
                mRequestInterceptor.request(activity, "/weitang/medtronic/patient/medtronicVipUserRegister", mParams, this, R.id.request_1);
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                // The button is locked and greyed, and then finish() closes the screen straight
                // away.
                CommonUtility.UIUtility.toast(activity, "登记成功!");
                setEnableStatus(false);
                mEffectColorBtn.setBgColor(new int[]{Color.LTGRAY, Color.LTGRAY});
                mEffectColorBtn.setTextColor(getResources().getColor(R.color.white));
                mEffectColorBtn.setText("审核中");
                finish();
                break;
            case R.id.request_2:
                // When the response has no domain object, the button state, fields and location
                // names are all left as they were.
                JSONObject mDomainJSONObject = event.getData().optJSONObject("domain");
                if (mDomainJSONObject != null) {
                    // optInt returns 0 when status is missing or not a number, so that case takes
                    // the locked, grey branch.
                    int status = mDomainJSONObject.optInt("status");
                    if (status == 0) {
                        setEnableStatus(false);
                        mEffectColorBtn.setBgColor(new int[]{Color.LTGRAY, Color.LTGRAY});
                        mEffectColorBtn.setTextColor(getResources().getColor(R.color.white));
                        mEffectColorBtn.setText("审核中");
                    } else if (status == 1) {
                        setEnableStatus(false);
                        mEffectColorBtn.setBgColor(new int[]{getResources().getColor(R.color.normal_green), getResources().getColor(R.color.white)});
                        mEffectColorBtn.isJustBorder(true);
                        mEffectColorBtn.setTextColor(getResources().getColor(R.color.normal_green));
                        mEffectColorBtn.setText("登记成功");
                    } else if (status == 2) {
                        mEffectColorBtn.setText("重新登记");
                    }
                    // The form is filled for every status, including ones that match no branch
                    // above.
                    setValue(mDomainJSONObject);
                }
                JSONObject extendedProperties = event.getData().optJSONObject("extendedProperties");
                if (extendedProperties != null) {
                    int money = 0;
                    try {
                        // optString gives "" when couponMount is missing, so parseInt throws,
                        // money stays 0 and the htmlurl image is shown. A value such as "15" shows
                        // the amount with the suffix, shows the amount view and hides the image.
                        money = Integer.parseInt(extendedProperties.optString("couponMount"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (money > 0) {
                        mTextMoney.setText(CommonUtility.formatString(money, "元"));
                        mCouponView.setVisibility(View.VISIBLE);
                        mImagePic.setVisibility(View.GONE);
                    } else {
                        mCouponUrl = extendedProperties.optString("htmlurl");
                        mCouponView.setVisibility(View.GONE);
                        mImagePic.setVisibility(View.VISIBLE);
                        mImagePic.loadImage(mCouponUrl);
                    }
                }
                break;
        }
    }

    /**
     * Enables or disables the three text inputs, the address row and the submit button's
     * clickability together. The address row's background is set to white whichever value b has.
     */
    private void setEnableStatus(boolean b) {
        mEffectColorBtn.setClickable(b);
        mItemLayoutName.getTextRight1().setEnabled(b);
        mItemLayoutMobile.getTextRight1().setEnabled(b);
        mItemLayoutAddress.setEnabled(b);
        mItemLayoutAddress.setBackgroundColor(getResources().getColor(R.color.white));
        mItemLayoutSerializable.getTextRight1().setEnabled(b);
    }

    /**
     * Copies the server's saved registration into the fields and location names. Missing keys
     * become "" through optString, so they clear any earlier input.
     */
    private void setValue(JSONObject mDomainJSONObject) {
        mItemLayoutName.getTextRight1().setText(mDomainJSONObject.optString("name"));
        mItemLayoutMobile.getTextRight1().setText(mDomainJSONObject.optString("mobile"));
        mProvinceName = mDomainJSONObject.optString("province");
        mCityName = mDomainJSONObject.optString("city");
        mAreaName = mDomainJSONObject.optString("region");
        mItemLayoutAddress.getTextRight1().setText(CommonUtility.formatString(mProvinceName, " ", mCityName, " ", mAreaName));
        mItemLayoutSerializable.getTextRight1().setText(mDomainJSONObject.optString("pumpCode"));
    }

    @Override
    public void onChoose(ShopCity provinceCity, ShopCity cityCity, ShopCity areaCity) {
        CommonUtility.UIUtility.removeView(activity, mShopCityWheelView);
        mProvinceName = provinceCity.getName();
        mCityName = cityCity.getName();
        mAreaName = areaCity.getName();
        mItemLayoutAddress.getTextRight1().setText(CommonUtility.formatString(mProvinceName, " ", mCityName, " ", mAreaName));
    }

    @Override
    public void cancel() {
        // Removes the wheel only; any location chosen earlier and its text stay as they were.
        CommonUtility.UIUtility.removeView(activity, mShopCityWheelView);
    }

}
