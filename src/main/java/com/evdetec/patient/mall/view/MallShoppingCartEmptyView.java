/*
 * Empty-cart view whose button closes the goods detail and goods search screens through the
 * application's finishActivity, then finishes the cart screen itself.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.mall.activity.MallGoodsSearchActivity_;
import com.evdetec.patient.mall.activity.MallShoppingCartActivity;
import com.alnedex.common.application.BaseApplication;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.btn_mall_shopping_cart_empty)
public class MallShoppingCartEmptyView extends LinearLayout {

    public MallShoppingCartEmptyView(Context context) {
        super(context);
    }

    public MallShoppingCartEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * getContext() must be a MallShoppingCartActivity, otherwise the casts throw
     * ClassCastException.
     */
    @Click(R.id.mBtnShoppingCartEmpty)
    public void onClick(View view) {
        ((BaseApplication) ((MallShoppingCartActivity) getContext()).getApplication()).finishActivity(MallDetailActivity_.class);
        ((BaseApplication) ((MallShoppingCartActivity) getContext()).getApplication()).finishActivity(MallGoodsSearchActivity_.class);
        ((MallShoppingCartActivity) getContext()).finish();
    }
}
