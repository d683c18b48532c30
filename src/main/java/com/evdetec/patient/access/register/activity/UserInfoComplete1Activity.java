/*
 * First step of the multi-screen profile completion: it collects a name and a gender, saves them
 * into the local patient and opens step 2. The Next button is enabled only while the name field
 * has text. The two gender checkboxes behave as a single choice.
 */
package com.evdetec.patient.access.register.activity;

import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_userinfo_complete1)
public class UserInfoComplete1Activity extends WBaseActivity {
    @ViewById
    View mLayoutNickname, mBtnNext;
    @ViewById
    EditText mEditNickname;
    @ViewById
    CheckBox mCheckMan, mCheckFemale;

    @Override
    protected void onResume() {
        super.onResume();
        // Records a report action each time the screen resumes.
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10106", "1000", 88));
    }

    @AfterViews
    void afterViews() {
        // The side is 9/20 of the screen width. For example, 1080 px gives 486 px, used for both
        // width and height to make a square.
        int width = (int) (CommonUtility.UIUtility.getScreenWidth(activity) * 1.0f / 20 * 9);
        mLayoutNickname.getLayoutParams().height = width;
        mLayoutNickname.getLayoutParams().width = width;
        initActionBar();
        mActionBar.hideBottomLine();
        CommonUtility.UIUtility.showKeyboard(mEditNickname);
    }

    @Click({R.id.mCheckMan, R.id.mCheckFemale, R.id.mBtnNext})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mCheckMan:
            case R.id.mCheckFemale:
                // Both gender boxes share one handler, which keeps exactly one of them checked.
                changeCheckBoxStatus(v);
                break;
            case R.id.mBtnNext:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10106", "1001", 293));
                String nickName = CommonUtility.UIUtility.getText(mEditNickname);
                // An empty name shows a toast and stops before anything is saved.
                if (CommonUtility.Utility.isNull(nickName)) {
                    CommonUtility.UIUtility.toast(activity, "请输入姓名");
                    return;
                }
                if (Patient.isNameTooLong(activity, nickName)) {
                    return;
                }
                // Gender is 1 when the man box is checked and 2 otherwise, so leaving both
                // unchecked records 2.
                if (mCheckMan.isChecked()) {
                    mPatient.gender = 1;
                } else {
                    mPatient.gender = 2;
                }
                mPatient.name = nickName;
                // Saved locally before starting step 2, which reads the gender back from the local
                // user.
                mUserUtility.updateLocalUser(mPatient);
                UserInfoComplete2Activity_.intent(activity).mExtraAction(mExtraAction).start();
                break;
            default:
                break;
        }
    }

    @AfterTextChange
    public void mEditNickname(Editable s) {
        // Any character, including a space, enables Next. Clearing the field disables it again.
        if (s.length() > 0) {
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setEnabled(false);
        }
    }

    /**
     * Unchecks both boxes first and then checks the clicked one. A second click on the checked box
     * leaves it checked.
     */
    void changeCheckBoxStatus(View v) {
        mCheckFemale.setChecked(false);
        mCheckMan.setChecked(false);
        ((CheckBox) v).setChecked(true);
    }
}
