/*
 * Lists a doctor team. createViewAndMapHolder inflates each row once, finds its views and hides
 * the date and unread marker. populateItemView then fills the name, hospital, avatar, title and
 * tag chips from one Doctor. Holder fields are reused across rows, so the tag container is cleared
 * before new chips are added.
 */
package com.evdetec.patient.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.constant.WConstants;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.FlowLayout;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;

public class DoctorTeamAdapter extends TAdapter<Doctor> {

    public DoctorTeamAdapter(Context con) {
        super(con, TeamHolder.class);
    }

    class TeamHolder extends ViewHolderObj {
        EffectColorButton mEffectBtnRed;
        TextView mTextDate;
        TextView mTextDoctorHospital;
        TextView mTextDoctorTitle;
        DoctorAvatarView mImageDoctorAvatar;
        TextView mTextDoctorName;
        FlowLayout mLayoutTags;

        public TeamHolder() {
            super();
        }

        @Override
        protected void populateItemView(View convertView, Doctor doctor, int position) {
            // Runs even for a null doctor. The remaining fields are set only for a non-null
            // doctor, so a null item keeps whatever the row showed before.
            CommonUtility.UIUtility.setObj2View(convertView, doctor);
            if (!CommonUtility.Utility.isNull(doctor)) {
                mTextDoctorHospital.setText(doctor.hospitalName);
                mTextDoctorName.setText(doctor.name);
                mImageDoctorAvatar.setDoctor(doctor);
                // The title text comes from WConstants.DOCTOR_TITLE, keyed by the doctor's role as
                // an Integer.
                mTextDoctorTitle.setText(WConstants.DOCTOR_TITLE.get(Integer.valueOf(doctor.role)));
                // Recycled rows still hold the previous doctor's chips, and clearing first stops
                // them piling up.
                mLayoutTags.removeAllViews();
                // A null or empty tags array leaves the cleared container empty. Otherwise one
                // chip is inflated per tag, so three tags give three chips.
                if (!CommonUtility.Utility.isNull(doctor.tags) && doctor.tags.length > 0) {
                    for (String doctorTag : doctor.tags) {
                        View view = mInflater.inflate(R.layout.view_doctor_tags, null);
                        TextView textTags = (TextView) view.findViewById(R.id.text_doctor_tags);
                        textTags.setText(doctorTag);
                        mLayoutTags.addView(view);
                    }
                }
            }

        }

        @Override
        protected View createViewAndMapHolder() {
            View view = mInflater.inflate(R.layout.item_doctor_team, null);
            mEffectBtnRed = (EffectColorButton) view.findViewById(R.id.effectBtn_unread);
            mTextDoctorTitle = (TextView) view.findViewById(R.id.text_doctor_title);
            // The hospital name is shown in the view whose id is text_message.
            mTextDoctorHospital = (TextView) view.findViewById(R.id.text_message);
            mImageDoctorAvatar = (DoctorAvatarView) view.findViewById(R.id.imageLoader_user_avatar);
            mTextDoctorName = (TextView) view.findViewById(R.id.text_doctor_name);
            mLayoutTags = (FlowLayout) view.findViewById(R.id.flow_tags);
            mLayoutTags.setLineNums(1);
            mTextDate = (TextView) view.findViewById(R.id.text_date);
            // The date and unread marker are hidden once here, and populateItemView never shows
            // them, so they stay hidden on every row.
            mTextDate.setVisibility(View.GONE);
            mEffectBtnRed.setVisibility(View.GONE);
            mLayoutTags.setVisibility(View.VISIBLE);
            return view;
        }
    }
}
