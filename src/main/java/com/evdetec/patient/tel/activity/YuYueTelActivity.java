/*
 * Books a timed phone consultation with a doctor: it shows the doctor and the service, lets the
 * patient set the answering name, phone, call time and minutes, applies a coupon and submits the
 * order. Server replies arrive in onSuccess and are routed by tag. request_4 picks the default
 * coupon, request_2 stores the edited profile and then submits, and request_3 opens payment or the
 * order detail. mMinute, mPrice and mCoupon are shared state that doCalculation turns into the
 * shown price and total, so each change to them is followed by a call to it. Coupon picks return
 * through onEvent and the chosen time through getScheduleTime.
 */
package com.evdetec.patient.tel.activity;

import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.activity.ServiceDetailActivity_;
import com.evdetec.patient.event.EventTypeRefreshChatDoctor;
import com.evdetec.patient.order.activity.GoodsAndServicePayActivity_;
import com.evdetec.patient.order.activity.GoodsServiceOrderDetailActivity_;
import com.evdetec.patient.tel.fragment.YuYueTimeDialogFragment;
import com.evdetec.patient.tel.fragment.YuYueTimeDialogFragment_;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ItemLayout;
import com.alnedex.common.widget.ItemLayoutEditText;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.chat.entity.ServiceDetails;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.pd.pay.entity.Coupon;
import com.alnedex.pd.pay.entity.CreateOrder;
import com.alnedex.pd.pay.event.EventCoupon;
import com.alnedex.pd.view.X5WebView;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_yuyue_tel)
public class YuYueTelActivity
        extends WBaseActivity
        implements YuYueTimeDialogFragment.ScheduleTimeListener, View.OnClickListener {

    @ViewById(R.id.imageLoader_doctor_avatar)
    ImageLoaderView         mDoctorAvatarView;    //医生头像
    @ViewById(R.id.text_doctor_name)
    TextView                mTextUserName;        //医生姓名
    @ViewById(R.id.text_doctor_title)
    TextView                mTextDoctorTitle;     //医生职称
    @ViewById(R.id.effectBtn_submit)
    EffectColorButton       mEffectBtnSubmit;     //提交
    @ViewById(R.id.effectBtn_yuyue_low_time)
    EffectColorButton       mEffectBtnLowTime;    //预约最低时间
    @ViewById(R.id.webView)
    X5WebView               mWebView;
    @ViewById(R.id.item_coupon)
    ItemLayout              mItemCoupon;          //优惠抵用券
    @ViewById(R.id.itemLayout_total)
    ItemLayout              mItemTotal;           //订单金额
    @ViewById(R.id.text_order_info)
    TextView                mTextOrderInfo;       //通话时长及费用
    @ViewById(R.id.text_yuyue_time)
    TextView                mTextYuYueTime;       //预约时间
    @ViewById(R.id.image_add)
    ImageView               mImageAdd;            //添加按钮
    @ViewById(R.id.image_minus)
    ImageView               mImageMinus;          //减按钮
    @ViewById(R.id.linear_date)
    View                    mLinearDate;          //点击日期消失
    @ViewById(R.id.linear_add)
    View                    mLinearAdd;           //加
    @ViewById(R.id.linear_minus)
    View                    mLinearMinus;         //减
    @ViewById(R.id.text_unit)
    TextView                mTextUnit;            //单位
    @ViewById(R.id.itemLayout_user_name)
    ItemLayoutEditText      mItemLayoutEditUserName;    //真实姓名
    @ViewById(R.id.itemLayout_user_phone)
    ItemLayoutEditText      mItemLayoutEditUserPhone;   //电话

    @Extra
    Doctor                  mDoctor;
    @Extra
    ServiceDetails          mServiceDetail;

    /**
     * Coupon applied to the total; null means none, and submitYuYue sends a coupon id only when
     * this is set.
     */
    private Coupon          mCoupon;
    private String          unUseCouponStr = "暂无优惠券可使用";
    private String          doNotUseCouponStr = "未使用优惠券";

    /**
     * Call length in minutes; it starts at the service's billing unit and is kept between that
     * unit and 30 by the plus and minus handlers.
     */
    private int     mMinute;                //分钟数
    /**
     * Derived once as the due amount over the billing minutes, e.g. 30 over 10 minutes gives 3.0
     * per minute.
     */
    private double  mPrice;                 //每分钟价格
    /**
     * Toggle for repeated picks of the current coupon in onEvent: true means the next pick of that
     * same coupon removes it.
     */
    private boolean isSameCoupon = true;    //是否是同一个优惠卷
    /**
     * Id of the last coupon chosen by request_4 or onEvent, compared with incoming picks to detect
     * a repeat.
     */
    private int     mChooseCouponId;        //选择优惠券id

    @AfterViews
    public void initData() {
        initActionBar();
        mActionBar.setNavTitle("预约电话");
        String phone = mPatient.getPhone();
        // The phone field takes digits only, at most 11; it is prefilled from getPhone, falling
        // back to mobile when that is empty.
        mItemLayoutEditUserPhone.getTextRight1().setInputType(InputType.TYPE_CLASS_NUMBER);
        mItemLayoutEditUserPhone.getTextRight1().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        mItemLayoutEditUserPhone.getTextRight1().setText(TextUtils.isEmpty(phone) ? mPatient.mobile : phone);
        // The real name is preferred and the display name fills in when it is empty.
        mItemLayoutEditUserName.getTextRight1().setText(TextUtils.isEmpty(mPatient.realName) ? mPatient.name : mPatient.realName);

        // The plus control is wired here rather than in the click annotation, so the handler can
        // detach it at the 30-minute cap and the minus handler can reattach it.
        mLinearAdd.setOnClickListener(this);
        // The minus handler and submitYuYue read mServiceDetail fields, so they expect the service
        // detail that this block sets up from.
        if (mServiceDetail != null) {
            // The reply, tagged request_4, recalculates the total from mMinute and mPrice set just
            // below.
            getDefaultCoupon(mServiceDetail.serviceId);
            mMinute = mServiceDetail.billingNum;
            mPrice =  mServiceDetail.getDueAmountYuan() / (double) mServiceDetail.billingNum;
            mEffectBtnLowTime.setText(CommonUtility.formatString("最低预约", mServiceDetail.billingNum, "分钟"));
            // The unit label is HTML: the due amount in large red text, then a small
            // per-billing-minutes suffix.
            mTextUnit.setText(Html.fromHtml(CommonUtility.formatString(
                    "<big><font color='#ff0000'>",
                    mServiceDetail.getDueAmountYuan(),
                    "</font>元</big><small>/",
                    mServiceDetail.billingNum, "分钟</small>")));
            mTextOrderInfo.setText(CommonUtility.formatString(
                            mServiceDetail.billingNum, "分钟,共需", mServiceDetail.getDueAmountYuan(), "元"));
            if (!CommonUtility.Utility.isNull(mServiceDetail.descriptionUrl)) {
                mWebView.loadUrl(mServiceDetail.descriptionUrl);
            }
            // The total starts at the full due amount until a coupon is applied.
            mItemTotal.getTextRight1().setText(String.valueOf(mServiceDetail.getDueAmountYuan()));
        }
        // The doctor header is filled only for a doctor with a positive user id.
        if (mDoctor != null && mDoctor.getUserId() > 0) {
            mDoctorAvatarView.loadImage(mDoctor.avatar);
            mTextUserName.setText(mDoctor.name);
            mTextDoctorTitle.setText(mDoctor.getRoleName(activity));
        }
    }

    @Click({R.id.effectBtn_submit, R.id.item_coupon, R.id.linear_yuyue_time, R.id.linear_minus})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.effectBtn_submit:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10010", "1001", 65, "phone", "2"));
                // Checks run in order of name, phone and time, and each stops at the first empty
                // value with a toast.
                mUserRealName = CommonUtility.UIUtility.getText(mItemLayoutEditUserName.getTextRight1()).trim();
                if (TextUtils.isEmpty(mUserRealName)) {
                    CommonUtility.UIUtility.toast(activity, "请输入接听人姓名");
                    return;
                }
                mPhone = CommonUtility.UIUtility.getText(mItemLayoutEditUserPhone.getTextRight1()).trim();
                if(TextUtils.isEmpty(mPhone)){
                    CommonUtility.UIUtility.toast(activity,"请输入接听电话");
                    return;
                }
                String callTime = mTextYuYueTime.getText().toString().trim();
                // If the label still holds its placeholder text, no slot was returned through
                // getScheduleTime.
                if ("选择时间".equals(callTime)) {
                    CommonUtility.UIUtility.toast(activity, "请输入预约时间");
                    return;
                }
                /** 更新用户本地信息 */
                if(mUserRealName.equals(mPatient.realName) && mPhone.equals(mPatient.getPhone())){
                    submitYuYue();
                    return;
                }
                updateUserInfo(mUserRealName,mPhone);
                break;
            case R.id.item_coupon:
                /** 选择优惠卷 */
                if(!CommonUtility.Utility.isNull(mServiceDetail)){
                    MyCouponActivity_.intent(activity).mServiceType(mServiceDetail.serviceType)
                            .mServiceId(mServiceDetail.serviceId).start();
                }
                break;
            case R.id.linear_yuyue_time:
                /** 选择预约时间段 */
                DialogFragment dialogFragment = YuYueTimeDialogFragment_.builder().arg("EXTRA_DOCTOR", mDoctor).build();
                dialogFragment.show(getSupportFragmentManager(), "yuyueTimeDialog");
                break;
            case R.id.linear_add:
                /** 分钟加 */
                if (mMinute == 30) {
                    CommonUtility.UIUtility.toast(activity, CommonUtility.formatString("最大通话时间不能大于", 30, "分钟"));
                    mLinearAdd.setOnClickListener(null);
                    return;
                }
                mMinute += 1;

                if (mMinute == 30) {
                    mImageAdd.setImageResource(R.drawable.icon_minute_add_enable_false);
                } else {
                    mImageAdd.setImageResource(R.drawable.icon_minute_add_enable_true);
                }
                // Any increase leaves room to go down, so the minus icon is enabled.
                mImageMinus.setImageResource(R.drawable.icon_minute_minus_enable_true);
                doCalculation();
                break;
            case R.id.linear_minus:
                /** 分钟减 */
                if (mMinute == mServiceDetail.billingNum) {
                    CommonUtility.UIUtility.toast(activity, CommonUtility.formatString("最小通话时间不能小于", mServiceDetail.billingNum, "分钟"));
                    return;
                }

                mMinute -= 1;
                // The count is below the cap again, so plus is reattached in case the cap branch
                // removed it.
                mLinearAdd.setOnClickListener(this);

                if (mMinute == mServiceDetail.billingNum) {
                    mImageMinus.setImageResource(R.drawable.icon_minute_minus_enable_false);
                } else {
                    mImageMinus.setImageResource(R.drawable.icon_minute_minus_enable_true);
                }
                mImageAdd.setImageResource(R.drawable.icon_minute_add_enable_true);
                doCalculation();
                break;
            case R.id.linear_date:
                /** 隐藏日期 */
                mLinearDate.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sent with tag request_2; onSuccess copies the same values into the local patient before
     * submitting the order.
     */
    private void updateUserInfo(String realName,String phone){
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        params.put("realName", realName);
        params.put("phone", phone);
        mRequestInterceptor.request(activity, "/weitang/patients/update_profile", params, activity, R.id.request_2, true);
    }

    private void submitYuYue() {
        /** 预约时间格式 */
        String callTime = CommonUtility.formatString(mTextYuYueTime.getText().toString().trim(), ":00");
        HashMap<String, Object> params = NetUtility.getJSONPostMap();
        // Minutes are sent as seconds: 15 minutes send 900.
        params.put("maxCallTime", mMinute * 60);
        params.put("callTime", CommonUtility.CalendarUtility.getLongMillis(callTime, "yyyy-MM-dd HH:mm:ss"));
        if (!CommonUtility.Utility.isNull(mCoupon)) {     /** 是否使用优惠券 */
            params.put("couponId", mCoupon.getId());
        }
        /** 订单来源 android */
        params.put("source", "android");
        NetUtility.addReportUrl(params, "/phone/subscribe/{doctorId}/{serviceId}");
        // The template path is registered through addReportUrl, while the real path carries the
        // doctor's user id and the service id; the reply is tagged request_3.
        mRequestInterceptor.request(activity, String.format("/weitang/phone/subscribe/%s/%s", mDoctor.getUserId(), mServiceDetail.serviceId), params, this, R.id.request_3, true);
    }


    /**
     * 获取默认的优惠卷信息
     * @param serviceId
     */
    private void getDefaultCoupon(int serviceId) {
        Params params = NetUtility.getJSONGetMap();
        // The reply, tagged request_4, carries the coupon list under itemList.
        mRequestInterceptor.request(activity, String.format("/weitang/coupon/patients/fetch/%s", serviceId), params, this, R.id.request_4, true);
    }


    /**
     * A pick with the current coupon's id toggles it. With coupon A chosen by default, picking A
     * removes it and picking A again reapplies it. A different id is applied and resets the
     * toggle, and a null coupon changes nothing.
     */
    public void onEvent(EventCoupon eventCoupon) {
        Coupon coupon = eventCoupon.getCoupon();
        if (!CommonUtility.Utility.isNull(coupon)) {
            if (mChooseCouponId == coupon.id) {
                if (isSameCoupon) {
                    doNotUseCoupon(doNotUseCouponStr);
                } else {
                    useCoupon(coupon);
                }
                isSameCoupon = !isSameCoupon;
            } else {
                useCoupon(coupon);
                isSameCoupon = true;
            }
            mChooseCouponId = coupon.id;
        }
    }

    private void useCoupon(Coupon coupon) {
        mCoupon = coupon;
        doCalculation();
        // The value is scaled by 100 because setCouponText divides by 100 before printing two
        // decimals.
        setCouponText(mItemCoupon.getTextRight1(), coupon.getValue() * 100);
        mItemCoupon.getTextRight1().setTextColor(getResources().getColor(R.color.c_eb224a));
    }

    private void doNotUseCoupon(String tips) {
        mCoupon = null;
        doCalculation();
        mItemCoupon.getTextRight1().setText(tips);
        mItemCoupon.getTextRight1().setTextColor(activity.getResources().getColor(R.color.c_999));
        // The coupon row's second right-hand text is hidden as well.
        mItemCoupon.getTextRight2().setVisibility(View.GONE);
    }

    private void setCouponText(TextView textView, float value) {
        // A value of 500 prints as -¥5.00.
        textView.setText(CommonUtility.formatString("-¥", String.format("%.2f", value / 100.0)));
    }


    /**
     * The price is minutes times the per-minute price, rounded to two places; the coupon is
     * subtracted and the total floors at 0.00. With 12 minutes at 3.0 and a coupon of 5, the price
     * is 36.00 and the total 31.00, while a coupon of 40 gives 0.00. The order line shows the
     * price before the coupon.
     */
    public void doCalculation() {
        double price = CommonUtility.Utility.formatDouble(mMinute * mPrice, 2);
        double total = price;
        if (!CommonUtility.Utility.isNull(mCoupon)) {
            if ((price - mCoupon.getValue()) <= 0) {
                total = 0.00;
            } else {
                total = price - mCoupon.getValue();
            }
        }
        mTextOrderInfo.setText(CommonUtility.formatString(
                mMinute, "分钟,共需", price, "元"));
        mItemTotal.getTextRight1().setText(CommonUtility.Utility.formatDouble2String(total));
    }

    /**
     * Name and phone are read at submit time and kept so the request_2 reply can store them.
     */
    private String mUserRealName,mPhone;
    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_2:
                /** 更新自己的信息 */
                mPatient.realName = mUserRealName;
                mPatient.setPhone(mPhone);
                mUserUtility.updateLocalUser(mPatient);
                EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mPatient));
                submitYuYue();

                break;
            case R.id.request_3:
                /** 提交订单 */
                CreateOrder createOrder = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData()
                        .optJSONObject("domain")
                        .optJSONObject("order"), CreateOrder.class);
                /** 优惠价格抵用完出现金额为0.00的 不需要走支付 */
                if (createOrder.getOrderStatus() == 0) {
                    GoodsAndServicePayActivity_.intent(activity).mCreateOrder(createOrder)
                            .mServiceOrGoodsType(23).start();
                } else {
                    EventBus.getDefault().post(new EventTypeRefreshChatDoctor());
                    finish();
                    mApplication.finishActivity(BaseDoctorHomeActivity_.class);
                    mApplication.finishActivity(ServiceDetailActivity_.class);
                    mApplication.finishActivity(ChinaGoodDoctorActivity_.class);
                    CommonUtility.UIUtility.toast(activity, "购买成功");
                    GoodsServiceOrderDetailActivity_.intent(activity).mOrderId(createOrder.getId()).start();
                }

                break;
            case R.id.request_4:
                /** 获取优惠卷 */
                List<Coupon> tempList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(event.getData().optJSONArray("itemList"), Coupon.class);
                // An empty or null list goes to the else branch, which shows the no-coupon text
                // and the full due amount.
                if (!CommonUtility.Utility.isNull(tempList) && tempList.size() > 0) {
                    mItemCoupon.setOnClickListener(this);
                    Coupon coupon = null;
                    // The largest value wins, and >= keeps the last of equal values, so values 5,
                    // 10, 10 pick the third.
                    float max = tempList.get(0).value;
                    if (tempList.size() == 1) {
                        coupon = tempList.get(0);
                        setCouponText(mItemCoupon.getTextRight1(), tempList.get(0).value);
                        mItemCoupon.getTextRight1().setTextColor(getResources().getColor(R.color.c_eb224a));
                    } else {
                        for (int i = 0; i < tempList.size(); i++) {
                            if (tempList.get(i).value >= max) {
                                max = tempList.get(i).value;
                                coupon = tempList.get(i);
                            }
                        }
                        setCouponText(mItemCoupon.getTextRight1(), max);
                        mItemCoupon.getTextRight1().setTextColor(getResources().getColor(R.color.c_eb224a));
                    }
                    if (!CommonUtility.Utility.isNull(coupon)) {
                        // The chosen coupon becomes both the applied one and the current choice,
                        // so picking it again from the list removes it.
                        mCoupon = coupon;
                        doCalculation();
                        mChooseCouponId = mCoupon.id;
                    }
                } else {
                    doNotUseCoupon(unUseCouponStr);
                    mItemTotal.getTextRight1().setText(String.valueOf(mServiceDetail.getDueAmountYuan()));
                }

                break;
        }
    }

    @Override
    public void getScheduleTime(String ScheduleTime) {
        /** 获取预约时间 */
        mTextYuYueTime.setText(ScheduleTime);
    }


}
