/*
 * Pay screen that adds the list of goods as an intent extra and decides what happens after payment
 * and for the two contact options. On success it notifies subscribers, closes earlier screens of
 * the purchase flow, reports the result to the server, opens the success screen and finishes
 * itself. onType sends type 1 to the customer chat, or to login when signed out, and type 2 to the
 * phone dialer.
 */
package com.evdetec.patient.order.activity;

import android.content.Intent;
import android.net.Uri;

import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.doctor.activity.ServiceDetailActivity_;
import com.evdetec.patient.event.EventTypeRefreshChatDoctor;
import com.evdetec.patient.mall.activity.MallCODSuccessActivity_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.pay.activity.PDGoodsAndServicePayActivity;
import com.alnedex.pd.pay.event.EventCouponAmount;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity_;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class GoodsAndServicePayActivity extends PDGoodsAndServicePayActivity {

    /**
     * Supplied by the launching screen and used here only to forward to the success screen.
     */
    @Extra
    ArrayList<MallGoods> mMallGoodsList;

    @Override
    public void paySuccess(int orderId) {
        EventBus.getDefault().post(new EventTypeRefreshChatDoctor());
        // Closes the order confirmation, doctor home, service detail and doctor listing screens,
        // so they are not left on the back stack after the purchase.
        mApplication.finishActivity(SureOrderActivity_.class);
        mApplication.finishActivity(BaseDoctorHomeActivity_.class);
        mApplication.finishActivity(ServiceDetailActivity_.class);
        mApplication.finishActivity(ChinaGoodDoctorActivity_.class);
        HashMap<String, Object> map = NetUtility.getJSONGetMap();
        // The order id goes into the path, e.g. order 57 gives /weitang/shop/order/pay_result/57;
        // the callback is null, so this method does not act on the response.
        mRequestInterceptor.requestByHandler(String.format("/weitang/shop/order/pay_result/%s", orderId),
                map, false, false, null);
        MallCODSuccessActivity_.intent(activity).mCreateOrder(mCreateOrder).mMallGoodsList(mMallGoodsList).mPayWay(mPayWay).start();
        EventBus.getDefault().post(new EventCouponAmount());
        finish();
    }

    private boolean isPictureText() {
        return mServiceOrGoodsType == 22 || mServiceOrGoodsType == 28;
    }

    @Override
    public void onType(int type) {
        if (type == 1) {
            goToXb();
        } else if (type == 2) {
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
            startActivity(intent);
        }
    }

    private void goToXb() {
        mPatient.getUserId();
        // Chat needs a logged-in user; otherwise the login screen opens instead.
        if (mUserUtility.isLogin()) {
            KeFuActivity_.intent(activity).start();
        } else {
            LoginActivity_.intent(activity).start();
        }
    }
}
