/*
 * A clickable card for one recommended doctor. inject inflates the card layout into this
 * LinearLayout. setDoctor then fills in the avatar, name, title and description. A click on the
 * card records a report action and opens the doctor home screen for that doctor's user id.
 * setDoctor uses the bound views, so it must be called only after inflation has finished.
 */
package com.alnedex.py.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.doctor.DoctorAvatarView;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.utility.DictionaryUtility_;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class RecommendDoctorView extends LinearLayout {

    @ViewById
    DoctorAvatarView mDoctorAvatarView;
    @ViewById
    TextView         mTextDoctorName;
    @ViewById
    TextView         mTextDoctorTitle;
    @ViewById
    TextView         mTextDescription;

    /**
     * Kept from the constructor and passed when the click is reported.
     */
    private Context mContext;

    public RecommendDoctorView(Context context) {
        super(context);
        mContext = context;
    }

    public RecommendDoctorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @AfterInject
    void inject() {
        CommonUtility.UIUtility.inflate(R.layout.include_good_doctor_recommend, this);
    }

    /**
     * index is used only in the report label, built by formatString from CommonBanner, an
     * underscore and the index.
     */
    public void setDoctor(final Doctor doctor, final int index) {
        mDoctorAvatarView.setDoctor(doctor);
        mTextDoctorName.setText(doctor.name);
        // Shows the dictionary text for doctor.role rather than the raw role value.
        mTextDoctorTitle.setText(DictionaryUtility_.getInstance_(getContext()).stringFromId("1", doctor.role));
        mTextDescription.setText(doctor.description);
        // Each call replaces the card's click listener, so the report and the navigation always
        // use the doctor and index from the latest call.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionInfo actionInfo = new ActionInfo("10017", "1001", 60, CommonUtility.formatString(doctor.getUserId()), CommonUtility.formatString("CommonBanner", "_", index));
                PYApplication.mReport.saveOnClick(mContext, actionInfo);
                BaseDoctorHomeActivity_.intent(getContext()).mDoctorId(doctor.getUserId()).start();
            }
        });
        // If the card starts out hidden, it appears only once a doctor has been filled in.
        setVisibility(View.VISIBLE);
    }
}
