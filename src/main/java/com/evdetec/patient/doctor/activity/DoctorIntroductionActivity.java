/*
 * Doctor introduction page that copies the mDoctor extra's avatar, name, hospital, expertise,
 * research area, title, resume and wishes into its views once they are ready, and marks staff
 * doctors as full time.
 */
package com.evdetec.patient.doctor.activity;

import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.constant.WConstants;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.pd.entity.Doctor;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_introduction)
//医生简介页面
public class DoctorIntroductionActivity extends WBaseActivity {

    @Extra
    Doctor            mDoctor;

    @ViewById(R.id.imageLoader_doctor_avatar)
    ImageLoaderView  mImageDoctorAvatar;

    @ViewById(R.id.text_doctor_name)
    TextView         mTextDoctorName;

    @ViewById(R.id.text_doctor_hospital)
    TextView         mTextDoctorHospital;

    @ViewById(R.id.text_doctor_skill)
    TextView         mTextDoctorSkill;

    @ViewById(R.id.text_doctor_academic)
    TextView         mTextDoctorAcademic;

    @ViewById(R.id.text_doctor_title)
    TextView         mTextDoctorTitle;

    @ViewById(R.id.text_doctor_background)
    TextView         mTextDoctorBackground;

    @ViewById(R.id.text_doctor_wish)
    TextView         mTextDoctorWish;

    @ViewById(R.id.text_doctor_is_full_time)
    TextView         mTextDoctorIsFullTime; //是否全职



    @AfterViews
    void initView() {
        initActionBar();
        mActionBar.setNavTitle("医生介绍");
        // Called after the action bar is set up, with the extra itself as the argument.
        initData(mDoctor);
    }

    private void initData(Doctor doctor) {
        mImageDoctorAvatar.loadImage(doctor.avatar);
        mTextDoctorName.setText(doctor.name);
        mTextDoctorHospital.setText(doctor.hospitalName);
        mTextDoctorSkill.setText(doctor.expertise);
        mTextDoctorAcademic.setText(doctor.researchArea);
        // The title text comes from the WConstants.DOCTOR_TITLE map keyed by role, the same lookup
        // the home page uses.
        mTextDoctorTitle.setText(WConstants.DOCTOR_TITLE.get(doctor.role));
        mTextDoctorBackground.setText(doctor.resume);
        mTextDoctorWish.setText(doctor.doctorWishes);
        // initView passes mDoctor in, so doctor and mDoctor are the same object here.
        mTextDoctorIsFullTime.setText(mDoctor.isStaff ? "全职" : "");

        // Staff doctors get "全职" and a visible view; for others the text is empty and visibility
        // stays as the layout sets it.
        if (mDoctor.isStaff) {
            mTextDoctorIsFullTime.setText("全职");
            mTextDoctorIsFullTime.setVisibility(View.VISIBLE);
        }
    }
}
