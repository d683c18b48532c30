/*
 * Header row for the order screen, inflated from the header_view_order layout; setTips writes the
 * given text into its single tip TextView, which is bound only after inflation.
 */
package com.evdetec.patient.personal.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.header_view_order)
public class OrderHeaderView extends LinearLayout{
    @ViewById
    TextView mTextOrderTips;

    public OrderHeaderView(Context context) {
        super(context);
    }

    /**
     * 设置订单相应的tip
     */
    public void setTips(String tips){
        mTextOrderTips.setText(tips);
    }
}
