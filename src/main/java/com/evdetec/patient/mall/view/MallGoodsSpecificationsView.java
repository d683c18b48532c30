/*
 * Shows one selectable goods specification as a checkbox labelled with the specification name.
 * setData stores the specification object as the checkbox tag so callers using getCheckBox can
 * read it back. It also greys the text when the stock amount is zero.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.pd.mall.MallGoodsSpecifications;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_goods_specificaionts)
public class MallGoodsSpecificationsView extends LinearLayout {
    @ViewById(R.id.check_goods_specifications)
    CheckBox mCheckSpecifications;

    public MallGoodsSpecificationsView(Context context) {
        super(context);
    }

    @AfterViews void afterViews(){
        mCheckSpecifications.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setData(MallGoodsSpecifications mallGoodsSpecifications){
        mCheckSpecifications.setText(mallGoodsSpecifications.getName());
        mCheckSpecifications.setTag(mallGoodsSpecifications);
        // Only the zero case sets a colour; any other amount keeps the colour from the layout, or
        // whatever colour an earlier call set.
        if (mallGoodsSpecifications.getAmount() == 0){
            mCheckSpecifications.setTextColor(getResources().getColor(R.color.c_ccc));
        }
    }

    public CheckBox getCheckBox(){
        return mCheckSpecifications;
    }

}
