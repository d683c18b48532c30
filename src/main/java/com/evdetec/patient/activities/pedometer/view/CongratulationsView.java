/*
 * Popup that shows an amount won. show adds the view with a scale-in animation, the close image
 * removes it through the same helper with a scale-out animation, and setMoney writes the amount
 * rounded to two decimals.
 */
package com.evdetec.patient.activities.pedometer.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.flexlayout.FlexLayout;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 恭喜获得
 */
@EViewGroup(R.layout.view_congratulations)
public class CongratulationsView extends FlexLayout {

    @ViewById
    TextView mTextMoney;

    public CongratulationsView(Context context) {
        super(context);
    }

    public void setMoney(float money) {
        // The 2 passed here asks for two decimal places.
        mTextMoney.setText(CommonUtility.Utility.formatDouble2String(money, 2));
    }

    @Click(R.id.mImageClose)
    public void onClick(View view) {
        // Removal uses the same context and helper as show, so it undoes what show added.
        CommonUtility.UIUtility.removeView(getContext(), CongratulationsView.this, R.anim.scale_fade_out);
    }

    public void show(){
        CommonUtility.UIUtility.addView(getContext(), CongratulationsView.this, R.anim.scale_fade_in);
    }
}
