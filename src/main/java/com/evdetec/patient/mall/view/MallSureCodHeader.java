/*
 * Shows the header of the cash-on-delivery success page. initDate fills in the payment method, the
 * amount and the label of the consult-or-back button from a CreateOrder, and onClick handles the
 * three buttons. Views are bound in the MallSureCodHeader_ subclass, so initDate must run after it
 * has inflated. initDate must also run before any click, because the click branches read
 * mCreateOrder. Each click handler casts the Context to MallCODSuccessActivity, so the header only
 * works inside that activity.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.infocenter.activity.InfoCenterActivity_;
import com.evdetec.patient.mall.activity.MallCODSuccessActivity;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.activity.MallGoodsSearchActivity_;
import com.evdetec.patient.mall.activity.MallShoppingCartActivity_;
import com.evdetec.patient.order.activity.GoodsServiceOrderDetailActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.flexlayout.FlexLayout;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.pay.entity.CreateOrder;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 货到付款成功页头部
 */
@EViewGroup(R.layout.view_mall_sure_cod_head)
public class MallSureCodHeader extends FlexLayout {

    @ViewById
    TextView mTextPayWay, mTextPrice;
    @ViewById
    EffectColorButton mBtnChatOrBack, mBtnBack;


    /**
     * Kept from initDate for the click handlers: its id opens the order detail page and its
     * service flag chooses where to go next.
     */
    CreateOrder mCreateOrder;

    Context mContext;

    boolean mIsMix;

    public MallSureCodHeader(Context context) {
        super(context);
        mContext = context;
    }


    public void initDate(CreateOrder createOrder, boolean isMix, String choosePayWayName) {
        this.mCreateOrder = createOrder;
        // A null payment name leaves the payment text as it is in the layout.
        if (choosePayWayName != null) {
            mTextPayWay.setText(CommonUtility.formatString("支付方式：", choosePayWayName));
        }
        // The total payee amount is divided by 100 before it is formatted and given the yuan
        // prefix.
        mTextPrice.setText(CommonUtility.formatString("￥",
                CommonUtility.Utility.formatDouble2String(createOrder.getTotalPayee() / 100)));

        // Flag 0 labels the button for returning to the mall and 1 for consulting now; any other
        // value leaves the label unchanged.
        if (createOrder.getIsSerivce() == 0) {
            mBtnChatOrBack.setText("返回商城");
        } else if (createOrder.getIsSerivce() == 1) {
            mBtnChatOrBack.setText("立即咨询");
        }
    }

    @Click({R.id.mBtnCheckOrder, R.id.mBtnBack, R.id.mBtnChatOrBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mBtnCheckOrder:
                //查看订单
                PDApplication.mReport.saveOnClick(mContext, new ActionInfo("10142", "1001", 150));

                GoodsServiceOrderDetailActivity_.intent(mContext).mOrderId(mCreateOrder.getId()).start();
                break;
            case R.id.mBtnBack:
                //返回商城
                ((MallCODSuccessActivity) mContext).mApplication.finishActivity(MallShoppingCartActivity_.class);
                ((MallCODSuccessActivity) mContext).mApplication.finishActivity(MallDetailActivity_.class);
                ((MallCODSuccessActivity) mContext).finish();
                break;
            // This branch closes the cart and detail pages and also the goods search page. It then
            // opens the info center, marked as coming from the mall, for service orders, or the
            // main activity at index 3 otherwise. Finally it finishes the current page.
            case R.id.mBtnChatOrBack:
                //立即咨询或返回商城
                PDApplication.mReport.saveOnClick(mContext, new ActionInfo("10142", "1001", 204));
                ((MallCODSuccessActivity) mContext).mApplication.finishActivity(MallShoppingCartActivity_.class);
                ((MallCODSuccessActivity) mContext).mApplication.finishActivity(MallDetailActivity_.class);
                ((MallCODSuccessActivity) mContext).mApplication.finishActivity(MallGoodsSearchActivity_.class);

                if (mCreateOrder.getIsSerivce() == 1) {
                    InfoCenterActivity_.intent(mContext).mIsFromMall(true).start();
                } else {
                    MainActivity_.intent(mContext).mIndexID(3).start();
                }

                ((MallCODSuccessActivity) mContext).finish();
                break;
        }
    }

}
