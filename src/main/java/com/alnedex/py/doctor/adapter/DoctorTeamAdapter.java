/*
 * Binds a list of Doctor entities to rows built from the item_doctor_team layout.
 * createViewAndMapHolder finds each row's child views once and stores them in holder fields.
 * populateItemView then fills those fields from one doctor, so it can only run after the find
 * step. It hides the grade label when the grade text is empty, and hides the whole location block
 * when the province id is 0. The logged-in user's patient record is read when a holder is created
 * and is used to flag doctors from the same province.
 */
package com.alnedex.py.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.R;

public class DoctorTeamAdapter extends TAdapter<Doctor> {
    public DoctorTeamAdapter(Context context) {
        super(context, TeamHolder.class);
    }

    public class TeamHolder extends ViewHolderObj {

        TextView             mTextDoctorTitle;
        TextView             mTextDoctorHospital;
        DoctorAvatarView     mImageDoctorAvatar;
        TextView             mTextDoctorName;
        LinearLayout         mLinearInfo;
        EffectColorButton    mEffectBtnSame;
        TextView             mTextCityName;
        TextView             mTextRate;
        TextView             mTextHospitalGradle;
        /**
         * Read once per holder as the field is set up, so a later change to the user's province is
         * not seen by holders that already exist.
         */
        Patient              mPatient = UserUtility_.getInstance_(_context).getUserEntity();

        @Override
        protected View createViewAndMapHolder() {
            // With a null parent, the inflated root gets no layout params from a parent.
            View view = mInflater.inflate(R.layout.item_doctor_team, null);

            mTextDoctorTitle = (TextView) view.findViewById(R.id.text_doctor_title);
			// The hospital name goes into the view with id text_message.
			mTextDoctorHospital = (TextView) view.findViewById(R.id.text_message);
			mImageDoctorAvatar = (DoctorAvatarView) view.findViewById(R.id.imageLoader_user_avatar);
			mTextDoctorName = (TextView) view.findViewById(R.id.text_doctor_name);
			mLinearInfo = (LinearLayout) view.findViewById(R.id.linear_info);
			mEffectBtnSame = (EffectColorButton) view.findViewById(R.id.effectBtn_same);
			// Bound to text_province, and later filled with the province name.
			mTextCityName = (TextView) view.findViewById(R.id.text_province);
			mTextRate = (TextView) view.findViewById(R.id.text_rate);
			mTextHospitalGradle = (TextView) view.findViewById(R.id.text_hospital_gradle);

            return view;
        }

        @Override
        protected void populateItemView(View convertView, Doctor doctor, int position) {
            // This call comes before the null check, so it runs even when doctor is null.
            CommonUtility.UIUtility.setObj2View(convertView, doctor);

            if (!CommonUtility.Utility.isNull(doctor)) {
                mTextDoctorHospital.setText(doctor.getSpecLengthHospitalName(_context));
                mTextDoctorName.setText(doctor.name);
                mImageDoctorAvatar.setDoctor(doctor);
                mTextDoctorTitle.setText(doctor.title);
                // TextUtils.isEmpty treats null like "", and GONE frees the label's space. Every
                // branch sets visibility both ways so a recycled row does not keep the last
                // doctor's state.
                if(!TextUtils.isEmpty(doctor.getHospitalSimpleGradle(_context))){
                	mTextHospitalGradle.setVisibility(View.VISIBLE);
                	mTextHospitalGradle.setText(doctor.getHospitalSimpleGradle(_context));
                }else{
                	mTextHospitalGradle.setVisibility(View.GONE);
                }
                // Worked cases: a doctor with province 0 hides the block and leaves the badge and
                // name untouched. Doctor 11 with patient 11 shows the block and the badge. Doctor
                // 11 with patient 12 shows the block but hides the badge.
                if(doctor.getProvinceId() == 0){
                	mLinearInfo.setVisibility(View.GONE);
                }else{
                	mLinearInfo.setVisibility(View.VISIBLE);
                	if(doctor.getProvinceId() == mPatient.getProvinceId()){
	                    mEffectBtnSame.setVisibility(View.VISIBLE);
	                }else{
	                	 mEffectBtnSame.setVisibility(View.GONE);
	                }
                	mTextCityName.setText(doctor.getProvinceName());
                }
                // Set outside the province branch, so every non-null doctor updates the rate.
                mTextRate.setText(doctor.getPraiseRate());
            }
        }
    }

}
