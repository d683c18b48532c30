/*
 * Footer whose choose-address button opens the shipping address screen with mSize set to 1. It
 * uses the context kept by the only constructor.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.order.activity.ShippingAddressActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@SuppressWarnings("deprecation")
@EViewGroup (R.layout.view_mall_select_footer)
public class MallSelectFooterView extends LinearLayout {

    private Context mContext;
    public MallSelectFooterView(Context context) {
        super(context);
        mContext = context;
    }

    @Click (R.id.mButtonChooseAddress)
    public void onClick(View view){
        ShippingAddressActivity_.intent(mContext).mSize(1).start();
    }
}
