/*
 * Registration step where the patient picks a diabetes type from six tappable layouts; the choice
 * is stored in mPatient.diabetesType and its label is shown in mTextDiabetesType. onClick parses
 * the tapped layout's tag as the type number. resetBg whitens every layout before the chosen one
 * takes its pressed color. onBackAnimation returns true only once a type has been stored;
 * otherwise it shows a tip and returns false.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.constant.WConstants;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.layout.EffectColorLinearLayout;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EViewGroup(R.layout.view_register_check)
@TargetApi(11)
public class RegisterCheckView extends BaseRegisterView {

    @ViewById(R.id.text_diabetes_type)
    TextView                   mTextDiabetesType;
    /**
     * Filled by RegisterCheckView_.onViewChanged in this id order, skipping any id the layout
     * lacks; resetBg walks the whole list.
     */
    @ViewsById({
            R.id.effectLayout_type_1,
            R.id.effectLayout_type_2,
            R.id.effectLayout_type_gestation,
            R.id.effectLayout_type_special,
            R.id.effectLayout_type_early,
            R.id.effectLayout_type_unknown
    })
    ArrayList<EffectColorLinearLayout> mDiabetesTypes;

    /**
     * Tag string of the last accepted pick; it is null until the first accepted tap, and
     * onBackAnimation tests it with CommonUtility.Utility.isNull.
     */
    private String             mDiabetesType;

    public RegisterCheckView(Context context) {
        super(context);
    }

    @AfterViews
    void initData() {
        getLocationLoop();
    }

    @Click({
            R.id.effectLayout_type_1,
            R.id.effectLayout_type_2,
            R.id.effectLayout_type_gestation,
            R.id.effectLayout_type_special,
            R.id.effectLayout_type_early,
            R.id.effectLayout_type_unknown
    })
    void onClick(View v) {
        // Each layout's tag must hold an integer string: a missing tag throws NullPointerException
        // here, and a non-numeric one makes parseInt throw NumberFormatException.
        String tag = v.getTag().toString();
        int type = Integer.parseInt(tag);
        // Type 3 is refused when mPatient.gender is 1, the value RegisterGenderView stores for the
        // male layout; only the tip appears, and the earlier choice, colors and fields stay
        // unchanged.
        if (type == 3 && 1 == mPatient.gender) {
            CommonUtility.DialogUtility.tip(getContext(), "您是男生，可不能选择妊娠型哦～");
        } else {
            mDiabetesType = tag;
            // The label comes from the ID_DIABETES_TYPE table keyed by the integer type, e.g. a
            // tag of "2" looks up entry 2.
            mTextDiabetesType.setText((CharSequence) WConstants.getHashTableForKey("ID_DIABETES_TYPE").get(type));
            mPatient.diabetesType = Integer.parseInt(mDiabetesType);
            // Clear every highlight first, then copy the tapped layout's pressed color into its
            // normal color so it stays highlighted after release.
            resetBg();
            EffectColorLinearLayout lay = (EffectColorLinearLayout) v;
            lay.setNormalColor(lay.getPressedColor());
            lay.setBgColor();
        }
    }

    void resetBg() {
        for (EffectColorLinearLayout layout : mDiabetesTypes) {
            layout.setNormalColor(Color.WHITE);
            layout.setBgColor();
        }
    }

    @Override
    public boolean onBackAnimation() {
        if (!CommonUtility.Utility.isNull(mDiabetesType)) {
            return true;
        }
        else {
            CommonUtility.DialogUtility.tip(getContext(), "请选择类型");
            return false;
        }
    }

}
