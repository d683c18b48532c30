/*
 * Adapter for a pinned-section list of SectionRow items of two view types. Type 0 rows show a
 * doctor in the item_doctor_team layout. Any other type builds a ChinaGoodDoctorSectionView
 * header, and type 1 is the type the list pins. createViewAndMapHolder picks the layout from the
 * row at the outer adapter's current position. For a header it also pushes the view onto the host
 * ChinaGoodDoctorActivity's section stack and makes that activity the doctor-type listener, so the
 * context must be that activity. populateItemView casts the row's obj to Doctor and fills the
 * doctor fields.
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
import com.alnedex.common.widget.sectionlist.PinnedSectionListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.py.R;
import com.alnedex.py.doctor.activity.ChinaGoodDoctorActivity;
import com.alnedex.py.doctor.view.ChinaGoodDoctorSectionView;
import com.alnedex.py.doctor.view.ChinaGoodDoctorSectionView_;

public class GoodDoctorAdapter extends TAdapter<SectionRow> implements PinnedSectionListView.PinnedSectionListAdapter {
    
    /**
     * Stays false with the one-argument constructor; when true, each header built gets
     * setSelectDietician.
     */
    private boolean mSelectDietician; 

    public GoodDoctorAdapter(Context context) {
        super(context, TeamHolder.class);
    }
    
    public GoodDoctorAdapter(Context context,boolean selectDietician){
    	super(context, TeamHolder.class);
    	this.mSelectDietician = selectDietician;
    }
    
    @Override
	public int getViewTypeCount() {
		// Android requires getItemViewType to return values from 0 to this count minus 1, so
		// SectionRow.type must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The row's type is returned as is, which keeps recycling and layout choice on the same
		// value.
		return getItem(position).type;
	}
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only type 1 rows stay pinned at the top while scrolling.
		return viewType == 1;
	}

	public class TeamHolder extends ViewHolderObj {

        TextView             mTextDoctorTitle;
        TextView             mTextDoctorHospital;
        DoctorAvatarView     mImageDoctorAvatar;
        TextView             mTextDoctorName;
        LinearLayout         mLinearInfo;
        EffectColorButton    mEffectBtnSame;
        TextView             mTextProvinceName;
        TextView             mTextRate;
        TextView             mTextHospitalGradle;
        Patient              mPatient = UserUtility_.getInstance_(_context).getUserEntity();

        @Override
        protected void populateItemView(View convertView, SectionRow sectionRow, int position) {

        	Doctor doctor = (Doctor)sectionRow.obj;

            if (!CommonUtility.Utility.isNull(doctor)) {
                mTextDoctorHospital.setText(doctor.getSpecLengthHospitalName(_context));
                mTextDoctorName.setText(doctor.name);
                mImageDoctorAvatar.setDoctor(doctor);
                mTextDoctorTitle.setText(doctor.title);
                // Uses getHospitalGrade, where DoctorTeamAdapter uses getHospitalSimpleGradle.
                if(!TextUtils.isEmpty(doctor.getHospitalGrade(_context))){
                	mTextHospitalGradle.setVisibility(View.VISIBLE);
                	mTextHospitalGradle.setText(doctor.getHospitalGrade(_context));
                }else{
                	mTextHospitalGradle.setVisibility(View.GONE);
                }
                // The info block is always shown here. A province of 0 only hides the badge, and
                // the province name is still set. For example, doctor 11 with patient 11 shows the
                // badge, while doctor 0 hides it.
                mLinearInfo.setVisibility(View.VISIBLE);
                if(doctor.getProvinceId() == 0){
                	mEffectBtnSame.setVisibility(View.GONE);
                }else{
                    if(doctor.getProvinceId() == mPatient.getProvinceId()){
                        mEffectBtnSame.setVisibility(View.VISIBLE);
                    }else{
                        mEffectBtnSame.setVisibility(View.GONE);
                    }
                }
                mTextProvinceName.setText(doctor.getProvinceName());
                mTextRate.setText(doctor.getPraiseRate());
               
            }
        }
		@Override
		protected View createViewAndMapHolder() {
			// Relies on the outer adapter's position field naming the row now being created, so
			// the view matches that row's type.
			SectionRow sectionRow = getItem(GoodDoctorAdapter.this.position);
			View view;
			// Only type 0 sets the doctor fields; header holders keep them null.
			if(sectionRow.type == 0){
				view = mInflater.inflate(R.layout.item_doctor_team, null);
				mTextDoctorTitle = (TextView) view.findViewById(R.id.text_doctor_title);
				mTextDoctorHospital = (TextView) view.findViewById(R.id.text_message);
				mImageDoctorAvatar = (DoctorAvatarView) view.findViewById(R.id.imageLoader_user_avatar);
				mTextDoctorName = (TextView) view.findViewById(R.id.text_doctor_name);
				mLinearInfo = (LinearLayout) view.findViewById(R.id.linear_info);
				mEffectBtnSame = (EffectColorButton) view.findViewById(R.id.effectBtn_same);
				mTextProvinceName = (TextView) view.findViewById(R.id.text_province);
				mTextRate = (TextView) view.findViewById(R.id.text_rate);
				mTextHospitalGradle = (TextView) view.findViewById(R.id.text_hospital_gradle);
			}else{
				view = ChinaGoodDoctorSectionView_.build(_context);
				if(mSelectDietician){
					((ChinaGoodDoctorSectionView)view).setSelectDietician();
				}
				// A context that is not a ChinaGoodDoctorActivity throws ClassCastException here.
				ChinaGoodDoctorActivity activity = (ChinaGoodDoctorActivity)_context;
				// Each newly built header is added to the activity's stack, so one is pushed for
				// every header view created.
				activity.addSectionView2Stack((ChinaGoodDoctorSectionView)view);
				((ChinaGoodDoctorSectionView)view).setOnDoctorTypeChangedListener(activity);
			}
			return view;
		}
    }
}
