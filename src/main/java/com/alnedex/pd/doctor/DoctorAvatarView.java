package com.alnedex.pd.doctor;

import android.content.Context;
import android.util.AttributeSet;

import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.R;
import com.alnedex.pd.entity.Doctor;

/**
 * A doctor's avatar: the picture at the doctor's avatar address, with a default avatar standing in
 * while it loads and when there is none.
 */
public class DoctorAvatarView extends ImageLoaderView {

    private int mDefaultAvatar = R.drawable.pd_view_doctor_avatar;

    public DoctorAvatarView(Context context) {
        super(context);
    }

    public DoctorAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoctorAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the doctor's avatar. */
    public void setDoctor(Doctor doctor) {
        loadImage(doctor.avatar);
    }

    /** Shows resId now, and uses it as the stand-in for later loads. */
    public void setDefaultAvatar(int resId) {
        mDefaultAvatar = resId;
        loadLocalDrawable(resId);
    }

    @Override
    public void loadImage(String url) {
        loadImage(url, mDefaultAvatar);
    }
}
