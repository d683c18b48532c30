/*
 * Binds a list of Service2Doctor entries to doctor rows showing avatar, name, title, hospital,
 * grade badge, province and praise rate, with an optional checkbox for picking one doctor. The
 * adapter hands TeamHolder.class to TAdapter. For each row, createViewAndMapHolder inflates the
 * layout and caches its subviews, then populateItemView fills them. Selection is shared adapter
 * state: mDoctorId decides which row is drawn checked, and mService2Doctor holds the chosen entry
 * for getService2Doctor. Checking a box sends a click report, updates both fields and redraws
 * every row.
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

public class SelectDoctorAdapter extends TAdapter<Service2Doctor> {
	/**
	 * Read only in createViewAndMapHolder, so it sets checkbox visibility only when a row view is
	 * inflated.
	 */
	boolean isCheckBoxVisible = false;
	/**
	 * Id of the row drawn checked. Binding compares it with doctor.getUserId(), while checking a
	 * box overwrites it with Service2Doctor.doctorId. It stays 0 with the one-argument
	 * constructor.
	 */
	int mDoctorId;
	/**
	 * Entry returned by getService2Doctor. It is null until a bound row matches mDoctorId or the
	 * user checks a box.
	 */
	Service2Doctor mService2Doctor;

	public SelectDoctorAdapter(Context con) {
		super(con, TeamHolder.class);
	}

	public SelectDoctorAdapter(Context con, boolean isCheckBoxVisible, int doctorId) {
		super(con, TeamHolder.class);
		this.isCheckBoxVisible = isCheckBoxVisible;
		this.mDoctorId = doctorId;
	}

	public Service2Doctor getService2Doctor() {
		return mService2Doctor;
	}

	public class TeamHolder extends TAdapter<Service2Doctor>.ViewHolderObj {
		TextView mTextDoctorTitle;
		TextView mTextDoctorHospital;
		DoctorAvatarView mImageDoctorAvatar;
		TextView mTextDoctorName;
		LinearLayout mLinearInfo;
		EffectColorButton mEffectBtnSame;
		TextView mTextCityName;
		TextView mTextRate;
		EffectColorButton mTextHospitalGradle;
		TextView mTextPraiseRate;
		CheckBox mCheckBox;

		Patient mPatient;

		public TeamHolder() {
			// The patient from UserUtility_ is fetched once per holder and serves only the
			// same-province comparison.
			mPatient = UserUtility_.getInstance_(_context).getUserEntity();
		}

		@Override
		protected void populateItemView(View convertView, final Service2Doctor service2Doctor, final int position) {
			// The generic mapping runs first, and an entry without a doctor gets nothing beyond
			// it.
			CommonUtility.UIUtility.setObj2View(convertView, service2Doctor);
			if (CommonUtility.Utility.isNull(service2Doctor.doctor))
				return;
			mTextDoctorHospital.setText(service2Doctor.doctor.getSpecLengthHospitalName(_context));
			mTextDoctorName.setText(service2Doctor.doctor.name);
			mImageDoctorAvatar.setDoctor(service2Doctor.doctor);
			mTextDoctorTitle.setText(service2Doctor.doctor.getRoleName(_context));
			if (!TextUtils.isEmpty(service2Doctor.doctor.getHospitalSimpleGradle(_context))) {
				CommonUtility.DebugLog.e("2222222", position + "-----------------" + service2Doctor.doctor.getHospitalSimpleGradle(_context));
				mTextHospitalGradle.setVisibility(View.VISIBLE);
				mTextHospitalGradle.setText(service2Doctor.doctor.getHospitalSimpleGradle(_context));
			} else {
				mTextHospitalGradle.setVisibility(View.GONE);
			}
			mLinearInfo.setVisibility(View.VISIBLE);
			// Mark doctors from the patient's own province
			if (service2Doctor.doctor.getProvinceId() == 0) {
				mEffectBtnSame.setVisibility(View.GONE);
			} else if (service2Doctor.doctor.getProvinceId() == mPatient.getProvinceId()) {
				mEffectBtnSame.setVisibility(View.VISIBLE);
			} else {
				mEffectBtnSame.setVisibility(View.GONE);
			}
			mTextCityName.setText(service2Doctor.doctor.getProvinceName());
			mTextRate.setText(service2Doctor.doctor.getPraiseRate());
			// The tag lets the listener find which entry its checkbox belongs to.
			mCheckBox.setTag(service2Doctor);
			if (service2Doctor.doctor.getUserId() == mDoctorId) {
				mCheckBox.setChecked(true);
				// Recording the match here makes a preselected doctor available from
				// getService2Doctor without any click.
				mService2Doctor = service2Doctor;
			} else {
				mCheckBox.setChecked(false);
			}
			mCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
		}

		@Override
		protected View createViewAndMapHolder() {
			View item = mInflater.inflate(R.layout.item_doctor_team, null);
			mTextDoctorTitle = (TextView) item.findViewById(R.id.text_doctor_title);
			mTextDoctorHospital = (TextView) item.findViewById(R.id.text_message);
			mImageDoctorAvatar = (DoctorAvatarView) item.findViewById(R.id.imageLoader_user_avatar);
			mTextDoctorName = (TextView) item.findViewById(R.id.text_doctor_name);
			mLinearInfo = (LinearLayout) item.findViewById(R.id.linear_info);
			mEffectBtnSame = (EffectColorButton) item.findViewById(R.id.effectBtn_same);
			mTextCityName = (TextView) item.findViewById(R.id.text_province);
			mTextRate = (TextView) item.findViewById(R.id.text_rate);
			mTextHospitalGradle = (EffectColorButton) item.findViewById(R.id.text_hospital_gradle);
			mTextPraiseRate = (TextView) item.findViewById(R.id.text_high_praise_rate);
			mCheckBox = (CheckBox) item.findViewById(R.id.check_choose);
			if (isCheckBoxVisible) {
				mCheckBox.setVisibility(View.VISIBLE);
			} else {
				mCheckBox.setVisibility(View.GONE);
			}
			return item;
		}

		/**
		 * Checking sends a report and then moves the selection, while unchecking changes no field.
		 * Either way notifyDataSetChanged rebinds all rows, so checks are redrawn from mDoctorId.
		 * With rows of ids 3 and 7 and mDoctorId 3, checking the second row sets mDoctorId to 7
		 * and the first row comes back unchecked.
		 */
		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Service2Doctor service2Doctor = (Service2Doctor) buttonView.getTag();
				if (isChecked) {
					WApplication.mReport.saveOnClick(_context, new ActionInfo("10066", "1001",
							50, CommonUtility.formatString(service2Doctor.doctorId)));
					mService2Doctor = service2Doctor;
					mDoctorId = mService2Doctor.doctorId;
				}
				notifyDataSetChanged();
			}
		};
	}
}
