/*
 * Shows one random-time blood sugar record as a row. setData stores the Rcd, shows its value to
 * one decimal in the color chosen by its content, and shows its action time as HH:mm. Tapping the
 * row opens a detail screen: the Bluetooth one for meter data, otherwise the manual record screen.
 * BloodSugarRandom_ inflates the layout and binds the fields. setData must run before a tap,
 * because onClick reads mRcd.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.evdetec.patient.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;

import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EViewGroup(R.layout.view_bloodsugar_random)
public class BloodSugarRandom extends LinearLayout implements View.OnClickListener {
    @ViewById(R.id.ll_random_bg)
    LinearLayout mLayoutRandomBg;
    @ViewById(R.id.ll_rcd)
    EffectColorLinearLayout ll_rcd;
    @ViewById(R.id.text_bloodsugar_value)
    TextView mBloodSugarValue;
    @ViewById(R.id.text_action_time)
    TextView mTextActionTime;

    /**
     * Stays null until setData is called; onClick dereferences it without a check.
     */
    private Rcd mRcd;

    public BloodSugarRandom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodSugarRandom(Context context) {
        super(context);
    }


    @Override
    @Click(R.id.ll_rcd)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_rcd:
                BloodSugarContent content = mRcd.getContent(BloodSugarContent.class);
                // Records from a bluetooth meter open their own detail screen
                if (content.isBluetoothData()) {
                    RcdBluetoothBloodSugarActivity_.intent(getContext())
                            .mRcd(mRcd)
                            .start();
                    break;
                }
                // Records that are not from Bluetooth open the manual detail screen with a fixed
                // title.
                RcdBloodSugarActivity_.intent(getContext()).mRcd(mRcd).mTitle("随机").start();
                break;
        }
    }

    public void setData(Rcd rcd) {
        mRcd = rcd;
        try {
            BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
            // For example, a stored value of "5.67" shows as "5.7". The default locale decides the
            // decimal separator.
            mBloodSugarValue.setText(String.format(Locale.getDefault(), "%.1f", Float.parseFloat(content.bldsugar_value)));
            mBloodSugarValue.setTextColor(content.getValueColor(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action time is read as epoch milliseconds and formatted in Joda's default time zone.
        // This line sits outside the try block, so an action time that is not a number makes
        // setData throw.
        mTextActionTime.setText(new DateTime(Long.parseLong(mRcd.getAction_time())).toString("HH:mm"));
    }
}
