/*
 * Lets the user edit their nickname. The field is pre-filled from the current patient. Saving a
 * non-empty value writes it to the local patient record and then sends it to the server through
 * the base class's updateUserInfo.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.CleanableEditText;
import com.alnedex.pd.patient.activity.UpdateUserInfoBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_personal_change_nick_name)
public class ChangeNickNameActivity extends UpdateUserInfoBaseActivity {
    @ViewById(R.id.et_change)
    CleanableEditText mCetNickName;

    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("修改昵称");
        mActionBar.setTextNavRight("保存");

        mCetNickName.setText(mPatient.name);

        // Moves the caret after the pre-filled text and opens the keyboard so editing can start at
        // once.
        CommonUtility.UIUtility.setEditTextSection2End(mCetNickName);
        CommonUtility.UIUtility.showKeyboard(mCetNickName);
    }

    @Click(R.id.ll_nav_right)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_left:
                finish();
                break;
            case R.id.ll_nav_right:
                String etNickName = mCetNickName.getText().toString();
                // An empty field stops here with a tip dialog, and both the local record and the
                // server stay unchanged.
                if (CommonUtility.Utility.isNull(etNickName)) {
                    CommonUtility.DialogUtility.tip(activity, "请输入您的昵称");
                    return;
                }
                // The local copy is changed and saved before the server request is sent.
                mPatient.name = etNickName;
                mUserUtility.updateLocalUser(mPatient);
                updateUserInfo("name", etNickName, true);
                break;
        }
    }
}
