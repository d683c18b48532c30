/*
 * Shows one advertising banner as a clickable image whose size follows the screen width. The
 * Banner-taking constructor stores the banner and then runs afterInject right away. afterInject
 * inflates the item layout, loads the banner icon with Glide and resizes the image for tags 30 and
 * 31. A click passes the stored banner to DonutsHeaderView.bannerClick.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.roundedimageview.RoundedImageView;
import com.alnedex.pd.entity.Banner;
import com.alnedex.py.view.DonutsHeaderView;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class HomeADItemView extends LinearLayout implements View.OnClickListener {

    Banner mBanner;
    RoundedImageView mImageView;

    public HomeADItemView(Context context) {
        super(context);
    }

    public HomeADItemView(Context context, Banner banner) {
        this(context);
        mBanner = banner;
        afterInject();
    }

    public HomeADItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mBanner must be set before this runs; a tag other than 30 or 31 keeps the image size from
     * the layout.
     */
    public void afterInject() {
        CommonUtility.UIUtility.inflate(R.layout.view_home_ad_item, this);
        setOnClickListener(this);
        mImageView = (RoundedImageView) findViewById(R.id.mImageView);
        Glide.with(getContext()).load(mBanner.getIcon()).into(mImageView);
        int tag = mBanner.getTag();
        int imageWidth = 0;
        int screenWidht = CommonUtility.UIUtility.getScreenWidth(getContext());
        // image size scales with the screen width, keeping the banner aspect ratio
        switch (tag) {
            // Example for a 1080 px wide screen: width (int)(1080 * 0.4278) = 462 and height
            // (int)(462 / 80 * 48) = 277, which keeps an 80:48 ratio.
            case 30:
                imageWidth = (int) (screenWidht * 0.4278f);
                int imageHeight = (int) ((imageWidth / 80f) * 48f);
                CommonUtility.DebugLog.e("mark", "imageWidth:" + imageWidth + ";==============>>>" + imageHeight);
                mImageView.getLayoutParams().width = imageWidth;
                mImageView.getLayoutParams().height = imageHeight;
                break;
            case 31:
                // Example for a 1080 px wide screen: width (int)(1080 * 0.6787) = 732 and height
                // (int)(732 / 125 * 70) = 409, which keeps a 125:70 ratio.
                imageWidth = (int) (screenWidht * 0.6787);
                mImageView.getLayoutParams().width = imageWidth;
                mImageView.getLayoutParams().height = (int) ((imageWidth / 125f) * 70f);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        DonutsHeaderView.bannerClick(getContext(), mBanner);
    }
}
