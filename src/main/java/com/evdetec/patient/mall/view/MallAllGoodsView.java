/*
 * Layout-backed view whose only behaviour is hiding its sale price row.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_mall_all_goods)
public class MallAllGoodsView extends LinearLayout {

    @ViewById
    LinearLayout mLinearSalePrice;

    public MallAllGoodsView(Context context) {
        super(context);
    }

    public void hidePrice() {
        // GONE removes the row from layout as well as hiding it, so the space it took collapses.
        mLinearSalePrice.setVisibility(View.GONE);
    }
}
