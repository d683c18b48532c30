/*
 * Shows a confirmed-order screen whose cancel button posts the order id from the mOrderId extra to
 * the order-cancel endpoint. The request is tagged request_5, and a reply carrying that tag shows
 * a "取消成功" toast and closes the screen.
 */
package com.evdetec.patient.mall.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 处方药取消界面
 */
@EActivity(R.layout.activity_mall_prescription_drugs)
public class MallSureOrderPrescriptionDrugsActivity extends WBaseActivity {

    @Extra
    int mOrderId;

    @AfterViews
    void afterViews(){
        initActionBar();
        mActionBar.setNavTitle("订单已确认");
    }

    @Click(R.id.mEffectBtnCancel)
    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the cancel button triggers a request here.
        super.onClick(v);
        if(v.getId()==R.id.mEffectBtnCancel)
        {
            postCancelOrder(mOrderId);
        }
    }



        ////////////////////////////////////////////////////////////////////////---网络请求---/////////////////////////////////////////////////////////////////////////////////

    //提交确认取消确定功能
    private void postCancelOrder(int id) {
        HashMap<String,Object> params = NetUtility.getJSONPostMap();
        params.put("id",id);
        // Sends a POST whose body holds the order id under "id".
        mRequestInterceptor.request(activity, "/weitang/shop/order/cancel",params,this,R.id.request_5,true);
    }

         @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        // Matches the tag set in postCancelOrder, so only a cancel reply closes the screen.
        if (event.getTag() == R.id.request_5) {
            CommonUtility.UIUtility.toast(activity, "取消成功");
            finish();
        }
    }



}
