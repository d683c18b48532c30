/*
 * Registration step for choosing gender between two tappable layouts, each with a button inside.
 * onClick first returns all four views to their unselected colors through resetCheck. It then
 * colors the tapped side, stores 1 for the male layout or 2 for the female layout in
 * mPatient.gender, and sets isChoose. onBackAnimation refuses with a tip until a choice exists,
 * and onStartAnimation fades the view in.
 */
package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_register_gender)
public class RegisterGenderView extends BaseRegisterView {

    @ViewById(R.id.ll_gender_male)
    EffectColorLinearLayout mLayoutGenderMale;
    @ViewById(R.id.ll_gender_female)
    EffectColorLinearLayout mLayoutGenderFemale;
    @ViewById(R.id.effectBtn_bg_male)
    EffectColorButton mBtnGenderMale;
    @ViewById(R.id.effectBtn_bg_female)
    EffectColorButton mBtnGenderFemale;

    /**
     * Two-element color arrays passed whole to setBgColor, and every pair repeats one color.
     * Unselected layouts are transparent and unselected buttons are white at alpha 0x66; a chosen
     * button turns opaque white, and a chosen layout turns teal for male or rose for female.
     */
    private int[]          bgNormalColor            = new int[]{Color.TRANSPARENT, Color.TRANSPARENT};
    private int[]          bgCheckedContainerColor  = new int[]{Color.WHITE, Color.WHITE};
    private int[]          bgNormalContainerColor   = new int[]{0x66ffffff, 0x66ffffff};
    private int[]          bgCheckedMaleColor       = new int[]{0xff51cad3, 0xff51cad3};
    private int[]          bgCheckedFemaleColor     = new int[]{0xffea757b, 0xffea757b};
    /**
     * Set by the first tap and never cleared, so once any gender has been chosen onBackAnimation
     * defers to the base implementation.
     */
    private boolean isChoose;

    public RegisterGenderView(Context context) {
        super(context);
    }

    @Click({R.id.ll_gender_male, R.id.ll_gender_female})
    void onClick(View view) {
        // Resetting before coloring keeps only the tapped side highlighted when the user switches
        // between male and female.
        resetCheck();
        switch (view.getId()) {
            case R.id.ll_gender_male:
                mLayoutGenderMale.setBgColor(bgCheckedMaleColor);
                mBtnGenderMale.setBgColor(bgCheckedContainerColor);
                mPatient.gender = 1;
                break;
            case R.id.ll_gender_female:
                mLayoutGenderFemale.setBgColor(bgCheckedFemaleColor);
                mBtnGenderFemale.setBgColor(bgCheckedContainerColor);
                mPatient.gender = 2;
                break;
            default:break;
        }
        isChoose = true;
    }

    void resetCheck() {
        mLayoutGenderMale.setBgColor(bgNormalColor);
        mLayoutGenderFemale.setBgColor(bgNormalColor);
        mBtnGenderMale.setBgColor(bgNormalContainerColor);
        mBtnGenderFemale.setBgColor(bgNormalContainerColor);
    }

    @Override
    public boolean onBackAnimation() {
        // Without a choice, the tip is shown and false is returned; the base onBackAnimation is
        // not consulted.
        if (!isChoose) {
            CommonUtility.DialogUtility.tip(getContext(),"请选择性别");
            return false;
        }
        return super.onBackAnimation();
    }

    @Override
    public boolean onStartAnimation() {
        // Fades the view in with R.anim.fade_in and always reports true.
        CommonUtility.AnimationUtility.show(this, R.anim.fade_in);
        return true;
    }
}
