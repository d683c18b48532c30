/*
 * Pop-up that shows a banner's image and closes when the image or the close view is tapped. Once
 * its views are bound, afterView loads the banner icon into the rounded image. Tapping the image
 * first passes the banner to DonutsHeaderView.bannerClick. Both taps then call hide, which stores
 * the banner id under a preferences key, removes the view with a scale-fade animation and calls
 * the optional callback with null.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evdetec.patient.R;
import com.evdetec.patient.mainpage.i.ViewClickCallback;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.roundedimageview.RoundedImageView;
import com.alnedex.pd.entity.Banner;
import com.alnedex.py.view.DonutsHeaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_home_popup_advertisement)
public class HomePopupAdvertisementView extends LinearLayout implements View.OnClickListener {
    @ViewById
    RoundedImageView mRoundedImageView;

    /**
     * Read by afterView and hide; only the banner constructors set it.
     */
    private Banner mBanner;
    private ViewClickCallback mViewClickCallback;

    public HomePopupAdvertisementView(Context context, Banner banner) {
        super(context);
        mBanner = banner;
    }

    public HomePopupAdvertisementView(Context context, Banner banner, ViewClickCallback viewClickCallback) {
        this(context, banner);
        mViewClickCallback = viewClickCallback;
    }

    public HomePopupAdvertisementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void afterView() {
        // The icon URL goes through addImageSSLVerification before Glide loads it into the image
        // view.
        String imageUrl = CommonUtility.Utility.addImageSSLVerification(this.getContext(), mBanner.getIcon());
        Glide.with(this.getContext()).load(imageUrl).into(mRoundedImageView);

        setOnClickListener(this);
    }

    @Click
    public void mRoundedImageView() {
        DonutsHeaderView.bannerClick(getContext(), mBanner);
        hide();
    }

    @Click
    public void mClose() {
        hide();
    }

    private void hide() {
        // Records which banner was closed under the "HomePopupAdvertisement" key.
        CommonUtility.SharedPreferencesUtility.put(getContext(), "HomePopupAdvertisement", mBanner.getId());
        CommonUtility.UIUtility.removeView(getContext(), this, R.anim.scale_fade_out);

        // The callback is optional, because the two-argument constructor does not set it.
        if (mViewClickCallback != null) {
            mViewClickCallback.callback(null);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
