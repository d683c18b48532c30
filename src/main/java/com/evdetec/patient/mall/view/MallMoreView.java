/*
 * Fade-in panel of mall shortcuts (message center, coupons, my orders), each with a count badge.
 * afterViews registers the three entry ids with the application. A tap first hides the panel, then
 * passes the id to the application's login check, and only when that check returns false records a
 * click report and opens the matching screen. setData updates one badge at a time, chosen by the
 * MESSAGE_COUNT, ORDER_COUNT or COUPON_COUNT tag.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.personal.activity.AllOrdersActivity;
import com.evdetec.patient.personal.activity.AllOrdersActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("deprecation")
@EViewGroup (R.layout.view_mall_more)
public class MallMoreView extends RelativeLayout {

    // Assigned in afterViews. onClick depends on it, so views must be bound before the first
    // click.
    WApplication mApplication;

    @ViewById
    EffectColorButton mEffectBtnMessageCenter, mEffectBtnMyOrder, mEffectBtnCoupon;

    // Tags that setData uses to pick which badge to update.
    public static final int MESSAGE_COUNT = 1;
    public static final int ORDER_COUNT = 2;
    public static final int COUPON_COUNT = 3;

    public MallMoreView(Context context) {
        super(context);
    }

    public MallMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        mApplication = (WApplication) getContext().getApplicationContext();
        mApplication.putFilterKey(getContext(), R.id.mFlexMessageCenter);
        mApplication.putFilterKey(getContext(), R.id.mFlexCoupon);
        mApplication.putFilterKey(getContext(), R.id.mFlexMyOrder);
    }

    @Click ({2131691474, R.id.mFlexMessageCenter, R.id.mFlexCoupon, R.id.mFlexMyOrder})
    public void onClick(View view) {
        // The panel is dismissed before the login check, so it fades out even when the check stops
        // the navigation.
        dismiss();
        if (mApplication.doFilterLogin(getContext(), view.getId(), true)) return;

        // Clicked ids with no case here only dismiss the panel and run the login check.
        switch (view.getId()) {
            case R.id.mFlexMessageCenter:
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10053", "1003", 124));
                KeFuActivity_.intent(getContext()).start();
                break;
            case R.id.mFlexCoupon:
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10053", "1003", 116));
                MyCouponActivity_.intent(getContext()).start();
                break;
            case R.id.mFlexMyOrder:
                // The orders screen opens with the to-pay status preselected and report index 2.
                AllOrdersActivity_.intent(getContext()).mOrderStatus(AllOrdersActivity.STATUS_TO_PAY).mReportIndex(2).start();
                WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10053", "1003", 150));
                break;
        }
    }

    // A count of zero hides the badge, and any other count, negative included, shows it with
    // CommonUtility.formatString(count). For example, setData(5, ORDER_COUNT) shows the order
    // badge with the formatted 5. An unknown tag changes nothing.
    public void setData(int count, int tag) {
        switch (tag) {
            case MESSAGE_COUNT:
                if (count != 0) {
                    mEffectBtnMessageCenter.setVisibility(VISIBLE);
                    mEffectBtnMessageCenter.setText(CommonUtility.formatString(count));
                } else {
                    mEffectBtnMessageCenter.setVisibility(GONE);
                }
                break;
            case ORDER_COUNT:
                if (count != 0) {
                    mEffectBtnMyOrder.setVisibility(VISIBLE);
                    mEffectBtnMyOrder.setText(CommonUtility.formatString(count));
                } else {
                    mEffectBtnMyOrder.setVisibility(GONE);
                }
                break;
            case COUPON_COUNT:
                if (count != 0) {
                    mEffectBtnCoupon.setVisibility(VISIBLE);
                    mEffectBtnCoupon.setText(CommonUtility.formatString(count));
                } else {
                    mEffectBtnCoupon.setVisibility(GONE);
                }
                break;
        }
    }

    // show and dismiss use the fade_in and fade_out animations through AnimationUtility.
    public void show() {
        CommonUtility.AnimationUtility.show(this, R.anim.fade_in);
    }

    public void dismiss() {
        CommonUtility.AnimationUtility.hide(this, R.anim.fade_out);
    }
}
