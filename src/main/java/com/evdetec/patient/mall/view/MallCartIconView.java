/*
 * Cart icon with a count badge. setMallCartCount shows the badge with the number when the count is
 * positive and hides it otherwise.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_mall_cart_icon)
public class MallCartIconView extends LinearLayout {
    @ViewById
    EffectColorButton mEffectBtnCartCount;
    @ViewById
    ImageView         mImageCart;

    public MallCartIconView(Context context) {
        super(context);
    }

    public MallCartIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMallCartCount(int count) {
        // The badge field is filled only once the layout views are bound, so earlier calls do
        // nothing. A count of 0 or below hides the badge, and 3 shows "3".
        if (mEffectBtnCartCount != null) {
            if (count > 0) {
                mEffectBtnCartCount.setVisibility(VISIBLE);
                mEffectBtnCartCount.setText(count + "");
            } else {
                mEffectBtnCartCount.setVisibility(GONE);
            }
        }
    }
}
