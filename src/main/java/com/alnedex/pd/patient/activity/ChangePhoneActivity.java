/*
 * Edits the phone number on the patient's profile. The field starts with mPatient's current phone.
 * When the title bar's right button is tapped, the text is checked and then saved as the profile
 * field "phone" through updateUserInfo.
 */
package com.alnedex.pd.patient.activity;

import android.view.View;
import android.widget.EditText;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Changes the patient's contact telephone (the profile's phone, not the mobile the account signs
 * in with); saved with the title bar's button, then the screen closes.
 */
@EActivity(R.layout.activity_pd_change_phone)
public class ChangePhoneActivity extends UpdateUserInfoBaseActivity {

    @ViewById
    EditText mEditPhone;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle(getString(R.string.pd_patient_change_phone));
        mActionBar.setTextNavRight(getString(R.string.pd_patient_save));
        mEditPhone.setText(mPatient.getPhone());
        CommonUtility.UIUtility.setEditTextSection2End(mEditPhone);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this override only adds the save button.
        super.onClick(v);
        if (v.getId() == R.id.ll_nav_right) {
            String phone = CommonUtility.UIUtility.getText(mEditPhone);
            // The phone must be 7 to 20 characters, each a digit or a hyphen. For example,
            // "010-12345678" (12 characters) passes, while "12345" (too short) and
            // "+8613800000000" (has a plus) fail. A failure shows a toast and nothing is saved.
            if (!phone.matches("[0-9-]{7,20}")) {
                CommonUtility.UIUtility.toast(activity, R.string.pd_patient_input_phone);
                return;
            }
            updateUserInfo("phone", phone, true);
        }
    }
}
