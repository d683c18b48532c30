/*
 * Lists doctors offering a service, each row showing name, hospital, title, grade, province, price
 * and, optionally, a checkbox. The checkboxes act as a single choice: mDoctorId names the chosen
 * doctor, binding checks only the matching row and records its item in mService2Doctor, and a
 * check change updates both and rebinds the whole list. getService2Doctor returns the current
 * choice, or null before any row has matched.
 */
package com.evdetec.patient.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.entity.Service2Doctor;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.report.ActionInfo;

public class DoctorServiceTeamAdapter extends TAdapter<Service2Doctor>{

	/**
	 * User id of the selected doctor; 0 when built with the context-only constructor.
	 */
	int mDoctorId;
	boolean isCheckBoxVisible = false;
	Service2Doctor mService2Doctor;

	public DoctorServiceTeamAdapter(Context con) {
		super(con, TeamHolder.class);
	}

	public DoctorServiceTeamAdapter(Context con, boolean isCheckBoxVisible, int doctorId) {
		super(con, TeamHolder.class);
		this.isCheckBoxVisible = isCheckBoxVisible;
		mDoctorId = doctorId;
	}

	public Service2Doctor getService2Doctor() {
		return mService2Doctor;
	}

	public class TeamHolder extends TAdapter<Service2Doctor>.ViewHolderObj{

		EffectColorButton mTextDoctorTitle;
		TextView mTextDoctorHospital;
		DoctorAvatarView mImageDoctorAvatar;
		TextView mTextDoctorName;
		LinearLayout mLinearInfo;
		EffectColorButton mEffectBtnSame;
		EffectColorButton mTextCityName;
		TextView mPrice;
		EffectColorButton mTextHospitalGradle;
		CheckBox mCheckBox;
		/**
		 * Read once per holder, when the holder is created; used for the same-province badge.
		 */
		Patient mPatient = UserUtility_.getInstance_(_context).getUserEntity();

		@Override
		protected void populateItemView(View convertView, Service2Doctor service2Doctor, int position) {
			// The generic mapping of the item onto the row runs first, and rows without a doctor
			// keep only that.
			CommonUtility.UIUtility.setObj2View(convertView, service2Doctor);

			if (CommonUtility.Utility.isNull(service2Doctor.doctor))
				return;

			mTextDoctorHospital.setText(service2Doctor.doctor.getSpecLengthHospitalName(_context));
			mTextDoctorName.setText(service2Doctor.doctor.name);
			mImageDoctorAvatar.setDoctor(service2Doctor.doctor);
			mTextDoctorTitle.setText(service2Doctor.doctor.getRoleName(_context));

			if (!TextUtils.isEmpty(service2Doctor.doctor.getHospitalGrade(_context))) {
				mTextHospitalGradle.setVisibility(View.VISIBLE);
				mTextHospitalGradle.setText(service2Doctor.doctor.getHospitalGrade(_context));
			} else {
				mTextHospitalGradle.setVisibility(View.GONE);
			}

			mLinearInfo.setVisibility(View.VISIBLE);
			// The badge shows only when the doctor has a non-zero province equal to the patient's;
			// e.g. 11 vs 11 shows it, 0 vs 0 hides it.
			if (service2Doctor.doctor.getProvinceId() == 0) {
				mEffectBtnSame.setVisibility(View.GONE);
			} else if (service2Doctor.doctor.getProvinceId() == mPatient.getProvinceId()) {
				mEffectBtnSame.setVisibility(View.VISIBLE);
			} else {
				mEffectBtnSame.setVisibility(View.GONE);
			}
			mTextCityName.setText(service2Doctor.doctor.getProvinceName());

			mPrice.setText(service2Doctor.getDueAmountYuanInteger());

			// The tag lets the shared listener find which item its box belongs to.
			mCheckBox.setTag(service2Doctor);
			// Binding records the selection for a row matching mDoctorId, so getService2Doctor
			// reflects the last bound match.
			if (service2Doctor.doctor.getUserId() == mDoctorId) {
				mCheckBox.setChecked(true);
				mService2Doctor = service2Doctor;
			} else {
				mCheckBox.setChecked(false);
			}
			mCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
		}

		protected View createViewAndMapHolder() {
			View view = mInflater.inflate(R.layout.item_select_doctor, null);
			mTextDoctorTitle = (EffectColorButton) view.findViewById(R.id.text_doctor_title);
			mTextDoctorHospital = (TextView) view.findViewById(R.id.text_message);
			mImageDoctorAvatar = (DoctorAvatarView) view.findViewById(R.id.imageLoader_user_avatar);
			mTextDoctorName = (TextView) view.findViewById(R.id.text_doctor_name);
			mLinearInfo = (LinearLayout) view.findViewById(R.id.linear_info);
			mEffectBtnSame = (EffectColorButton) view.findViewById(R.id.effectBtn_same);
			mTextCityName = (EffectColorButton) view.findViewById(R.id.effectBtn_province);
			mPrice = (TextView) view.findViewById(R.id.text_price);
			mTextHospitalGradle = (EffectColorButton) view.findViewById(R.id.text_hospital_gradle);
			mCheckBox = (CheckBox) view.findViewById(R.id.check_choose);
			// Visibility is fixed from the constructor flag when the row view is created.
			if (isCheckBoxVisible)
				mCheckBox.setVisibility(View.VISIBLE);
			else
				mCheckBox.setVisibility(View.GONE);
			return view;
		}

		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Service2Doctor service2Doctor = (Service2Doctor) buttonView.getTag();
				// Only a check reports and moves the selection. An uncheck leaves mDoctorId as it
				// is, so the rebind checks that row again.
				if (isChecked) {
					WApplication.mReport.saveOnClick(_context, new ActionInfo("10066", "1001", 50, CommonUtility.formatString(Integer.valueOf(service2Doctor.doctorId))));
					mService2Doctor = service2Doctor;
					mDoctorId = mService2Doctor.doctorId;
				}
				// Rebinding every row unchecks the previously chosen one, since only the row
				// matching the new mDoctorId is checked.
				notifyDataSetChanged();
			}
		};
	}
}
