/*
 * Edits the patient's display name. The field opens with the current name and the keyboard shown.
 * On save the name must be non-empty and pass Patient.isNameTooLong. It is then written to the
 * local user record before the inherited updateUserInfo sends it as "name".
 */
package com.alnedex.py.personal.activity;

import android.os.Bundle;
import android.view.View;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.py.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ChangeNickNameActivity extends UpdateUserInfoBaseActivity {

    @ViewById
    CleanableEditText mEditNickName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_change_nick_name);
    }

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("修改昵称");
        mActionBar.setTextNavRight("保存");
        // Prefills the field from the locally held patient, not from a fresh server read.
        mEditNickName.setText(mPatient.name);
        CommonUtility.UIUtility.setEditTextSection2End(mEditNickName);
        CommonUtility.UIUtility.showKeyboard(mEditNickName);
    }

    public void onClick(View view) {

        super.onClick(view);

        switch (view.getId()) {

            case R.id.ll_nav_right:

                String etNickName = mEditNickName.getText().toString();

                // An empty name shows a dialog tip rather than a toast, and nothing is saved.
                if (CommonUtility.Utility.isNull(etNickName)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入您的昵称");
                } else {
                    // When isNameTooLong returns true, neither the local record nor the server is
                    // updated.
                    if (!Patient.isNameTooLong(activity, etNickName)) {
                        mPatient.name = etNickName;
                        // The local copy is written before the server call, so it already holds
                        // the new name whatever that call returns.
                        mUserUtility.updateLocalUser(mPatient);
                        updateUserInfo("name", etNickName, true);
                    }
                }
                break;

            default:
                break;
        }
    }


}
