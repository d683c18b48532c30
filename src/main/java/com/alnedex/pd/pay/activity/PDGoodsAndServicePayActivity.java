package com.alnedex.pd.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.pay.entity.CreateOrder;
import com.alnedex.pd.pay.event.EventCouponAmount;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Pays an order: the order made (mCreateOrder, its total in fen) or, by its id (mOrderId), one read
 * from /weitang/shop/order/detail. Shows the amount; "支付" pays it through Alipay (PayTask). A paid
 * order goes to paySuccess; otherwise the screen stays, the order unpaid. The subclass answers the
 * help links (onType: 1 customer service, 2 the phone line) and what follows a payment.
 */
@EActivity
public abstract class PDGoodsAndServicePayActivity extends PDBaseActivity {

    /** The name of the pay way, shown by the screens after the payment. */
    public static final String PAY_WAY_ALIPAY = "支付宝";

    @Extra
    public CreateOrder mCreateOrder;
    /** The order to pay when mCreateOrder is not given. */
    @Extra
    public int mOrderId;
    /** Where the screen was opened from (1: confirming an order, 3: an order's detail), for the report. */
    @Extra
    public int mReportValue;
    /** The kind of service or goods ordered (e.g. 22, 28: a picture-text consultation). */
    @Extra
    public int mServiceOrGoodsType;
    /** The doctor of the service ordered (0: none). */
    @Extra
    public int mDoctorId;

    /** The pay way chosen. */
    public String mPayWay = PAY_WAY_ALIPAY;

    @ViewById
    public TextView mTextPayAmount, mTextPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_goods_and_service_pay);
    }

    @AfterViews
    public void initView() {
        initActionBar();
        mActionBar.setNavTitle("支付");
        PDApplication.mReport.saveOnClick(activity, new ActionInfo(88, String.valueOf(mReportValue)));
        if (mCreateOrder != null) {
            showOrder();
        } else {
            mTextPay.setEnabled(false);
            mRequestInterceptor.request(activity, "/weitang/shop/order/detail", NetUtility.getJSONGetMap().params("id", mOrderId),
                    this, R.id.request_1, true);
        }
    }

    private void showOrder() {
        mTextPayAmount.setText(CommonUtility.formatString("￥", CommonUtility.Utility.formatDouble2String(mCreateOrder.getTotalPayee() / 100, 2)));
        mTextPay.setEnabled(true);
    }

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        if (event.getTag() == R.id.request_1) {
            // The order's detail gives its total in yuan.
            CreateOrder order = new CreateOrder();
            order.setId(mOrderId);
            order.setTotalPayee((float) event.getData().optJSONObject("domain").optDouble("totalPayee") * 100);
            mCreateOrder = order;
            showOrder();
        }
    }

    @Click({R.id.mTextPay, R.id.mTextContactService, R.id.mTextContactPhone})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mTextPay:
                mTextPay.setEnabled(false);
                pay(mCreateOrder.getId(), mCreateOrder.getTotalPayee() / 100);
                break;
            case R.id.mTextContactService:
                onType(1);
                break;
            case R.id.mTextContactPhone:
                onType(2);
                break;
        }
    }

    /** Hands the order to Alipay and waits for its answer. */
    @Background
    public void pay(int orderId, float amount) {
        String orderInfo = CommonUtility.formatString("out_trade_no=", orderId, "&total_amount=",
                CommonUtility.Utility.formatDouble2String(amount, 2));
        String status = new PayTask(activity).payV2(orderInfo, true).get(PayTask.KEY_RESULT_STATUS);
        onPayResult(orderId, status);
    }

    @UiThread
    public void onPayResult(int orderId, String status) {
        mTextPay.setEnabled(true);
        if (PayTask.STATUS_PAID.equals(status)) {
            paySuccess(orderId);
        } else {
            CommonUtility.UIUtility.toast(activity, "支付未完成");
        }
    }

    /**
     * The order was paid: the server is told (/weitang/shop/order/pay_result/{orderId}), the
     * coupon counts refresh and the screen closes. The app's subclass goes on to its own screens.
     */
    public void paySuccess(int orderId) {
        mRequestInterceptor.requestByHandler(String.format("/weitang/shop/order/pay_result/%s", orderId),
                NetUtility.getJSONGetMap(), false, false, null);
        CommonUtility.UIUtility.toast(activity, "支付成功");
        EventBus.getDefault().post(new EventCouponAmount());
        finish();
    }

    /**
     * A help link was tapped.
     *
     * @param type 1: chat with customer service, 2: call the phone line
     */
    public abstract void onType(int type);
}
