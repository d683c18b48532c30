/*
 * Asks a yes/no question during registration with two colour buttons and records the answer in the
 * shared patient record. A click highlights the chosen button, dims the other, swaps the body
 * image to match the patient's gender and stores the choice; isChecked() then reports whether any
 * click has happened. onBackAnimation turns the choice into mPatient.isDiagnose and lets the base
 * transition run only for a yes.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@EViewGroup(R.layout.view_register_is_check)
public class RegisterIsCheckView extends BaseRegisterView {
    @ViewById(R.id.effectBtn_yes)
    EffectColorButton mEffectBtnYes;
    @ViewById(R.id.effectBtn_no)
    EffectColorButton mEffectBtnNo;

    /**
     * Semi-transparent white (alpha 0x99) marks an unselected button; the selected one gets the
     * opaque white array below.
     */
    private int[] bgNormalContainerColor = new int[]{0x99ffffff, 0x99ffffff};
    private int[] bgCheckedMaleColor = new int[]{Color.WHITE, Color.WHITE};
    private boolean isChecked;
    /**
     * Set by any click, unlike isChecked, which holds the answer itself.
     */
    private boolean isClicked;

    public RegisterIsCheckView(Context context) {
        super(context);
    }

    @AfterViews
    void initData() {
        // Runs after the views are bound; the subclass moves this call onto a background thread.
        getLocationLoop();
    }

    @Click({R.id.effectBtn_yes, R.id.effectBtn_no})
    void onClick(View view) {
        resetCheck();
        switch (view.getId()) {
            case R.id.effectBtn_yes:
                mEffectBtnYes.setBgColor(bgCheckedMaleColor);
                mEffectBtnNo.setBgColor(bgNormalContainerColor);
                // Gender 1 selects the male image; any other value, including an unset one, gets
                // the female image.
                if (mPatient.gender == 1) {
                    // Expects the after-animation layout's first child to be a ViewGroup whose
                    // second child is an ImageLoaderView; any other layout shape fails here with a
                    // cast or null error.
                    ImageLoaderView imageLoaderView = (ImageLoaderView) ((ViewGroup) mLayoutBodyAfterAnimation.getChildAt(0)).getChildAt(1);
                    imageLoaderView.loadLocalDrawable(R.drawable.icon_register_male_body_hands_up);
                } else {
                    ImageLoaderView imageLoaderView = (ImageLoaderView) ((ViewGroup) mLayoutBodyAfterAnimation.getChildAt(0)).getChildAt(1);
                    imageLoaderView.loadLocalDrawable(R.drawable.icon_register_female_body_hands_up);
                }

                isChecked = true;
                break;
            case R.id.effectBtn_no:
                mEffectBtnYes.setBgColor(bgNormalContainerColor);
                mEffectBtnNo.setBgColor(bgCheckedMaleColor);
                isChecked = false;
                if (mPatient.gender == 1) {
                    ImageLoaderView imageLoaderView = (ImageLoaderView) ((ViewGroup) mLayoutBodyAfterAnimation.getChildAt(0)).getChildAt(1);
                    imageLoaderView.loadLocalDrawable(R.drawable.icon_register_male_body);
                } else {
                    ImageLoaderView imageLoaderView = (ImageLoaderView) ((ViewGroup) mLayoutBodyAfterAnimation.getChildAt(0)).getChildAt(1);
                    imageLoaderView.loadLocalDrawable(R.drawable.icon_register_female_body);
                }
                break;
        }
        isClicked = true;
    }

    void resetCheck() {
        mEffectBtnYes.setBgColor(bgNormalContainerColor);
        mEffectBtnNo.setBgColor(bgNormalContainerColor);
    }

    @Override
    public boolean onBackAnimation() {
        boolean result = false;
        // With no click, isChecked is still false, so the answer is recorded as 2 and false is
        // returned, just as for choosing no.
        if (this.isChecked) {
            mPatient.isDiagnose = 1;
            result = super.onBackAnimation();
        } else {
            mPatient.isDiagnose = 2;
        }

        return result;
    }

    /**
     * Reports only whether either button was clicked, not which answer was chosen.
     */
    public boolean isChecked() {
        return isClicked;
    }
}
