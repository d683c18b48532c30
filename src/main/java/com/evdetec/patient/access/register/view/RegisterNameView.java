/*
 * Collects the patient's name in a text field. onStartAnimation shows the view fully opaque, moves
 * the cursor to the end of any existing text and opens the keyboard. onBackAnimation accepts the
 * text only when it is not empty: it then fades the view out, stores the text in mPatient.name and
 * returns true; otherwise it shows a tip and returns false.
 */
package com.evdetec.patient.access.register.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.access.register.listener.IViewAnimation;
import com.alnedex.common.utility.CommonUtility.AnimationUtility;
import com.alnedex.common.utility.CommonUtility.DialogUtility;
import com.alnedex.common.utility.CommonUtility.UIUtility;
import com.alnedex.common.utility.CommonUtility.Utility;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@EViewGroup(R.layout.view_register_name)
public class RegisterNameView extends BaseRegisterView implements IViewAnimation {
    @ViewById(R.id.edit_patient_name)
    public EditText mEditPatientName;

    public RegisterNameView(Context context) {
        super(context);
    }

    @Override
    public boolean onStartAnimation() {
        UIUtility.setEditTextSection2End(mEditPatientName);
        setVisibility(View.VISIBLE);
        setAlpha(1.f);
        UIUtility.showKeyboard(mEditPatientName);
        return true;
    }

    @Override
    public boolean onBackAnimation() {
        String user_name = UIUtility.getText(mEditPatientName);
        boolean flag = false;
        // Utility.isNull decides what counts as empty; on this path mPatient.name keeps its
        // previous value.
        if (Utility.isNull(user_name)) {

            DialogUtility.tip(getContext(), "请输入姓名");
        } else {
            AnimationUtility.hide(this, R.anim.fade_out);
            mPatient.name = user_name;
            flag = true;
        }
        return flag;
    }
}
