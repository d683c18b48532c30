/*
 * Lets the patient pick a weight on a ruler and shows the matching BMI on a second ruler that only
 * follows it. onStartAnimation derives the BMI from the stored height and weight and scrolls the
 * weight ruler to that weight. The ruler then reports values through notifyValue, which updates
 * both labels, the BMI ruler and mPatient. mHeight is set only in onStartAnimation, and
 * notifyValue divides by it.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import com.evdetec.patient.R;
import com.evdetec.patient.access.register.widget.ruler.weight.RulerScrollView;
import com.evdetec.patient.access.register.widget.ruler.weight.RulerWeightView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@EViewGroup(R.layout.view_register_weight)
public class RegisterWeightView extends BaseRegisterView implements RulerWeightView.OnSmoothValueListener {
    @ViewById(R.id.text_weight_bmi)
    TextView mTextWeightBmi;
    @ViewById(R.id.text_weight)
    TextView mTextWeight;
    @ViewById(R.id.scroll_weight)
    RulerScrollView mScrollWeight;
    @ViewById(R.id.scroll_bmi)
    RulerScrollView mScrollBmi;
    @ViewById(R.id.ruler_weight)
    RulerWeightView mRulerWeight;
    private float offset = 0;

    private float mHeight;

    public RegisterWeightView(Context context) {
        super(context);
    }

    @AfterViews
    void initData() {
        this.mRulerWeight.setOnSmoothValueListener(this);
        // Consumes every touch so the BMI ruler cannot be dragged; it moves only through
        // notifyValue.
        mScrollBmi.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        getLocationLoop();
    }

    @Override
    public boolean onStartAnimation() {
        // Centimetres to metres: 170 cm gives 1.7, and a weight of 65 kg then gives a BMI of 65 /
        // 1.7 / 1.7 ≈ 22.49.
        mHeight = mPatient.currentHeight / 100.f;

        mPatient.BMI = "" + mPatient.currentWeight / mHeight / mHeight;
        mScrollWeight.smooth(mPatient.currentWeight);
        // The offset builds up across starts by 0.1 each time; the ruler targets the stored
        // weight.
        offset += 0.1;
        return super.onStartAnimation();
    }

    @UiThread
    @Override
    public void notifyValue(float value) {
        // value is in kg from the weight ruler; the BMI is the weight divided by the height
        // squared, left unrounded here.
        float mValue = value / mHeight / mHeight;
        mScrollBmi.smooth(mValue);
        // Locale.US keeps a dot as the decimal separator so Float.parseFloat below can read it;
        // 64.96 becomes "65.0", so the stored weight is rounded to one decimal.
        String sValue = String.format(Locale.US, "%.1f", value);
        mTextWeight.setText(Html.fromHtml("<b>" + sValue + "</b><small><font color='#aaaaaa'> kg</font></small>"));

        StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        sb.append(String.format("%.1f", mValue)).append("</b>");
        mPatient.currentWeight = Float.parseFloat(sValue);
        // The stored BMI is unrounded; only the label shows one decimal. getBMIColor and getBMIStr
        // read this value, so they must come after the assignment.
        mPatient.BMI = mValue + "";
        mTextWeightBmi.setTextColor(mPatient.getBMIColor());
        sb.append("<small> ").append(mPatient.getBMIStr()).append("</small>");
        mTextWeightBmi.setText(Html.fromHtml(sb.toString()));
    }
}
