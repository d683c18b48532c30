/*
 * Tile that shows a Banner's icon in its single image view, which the underscore subclass binds
 * after inflating view_mainpage_recommend.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Banner;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(value = R.layout.view_mainpage_recommend)
public class HomePageRecommendView
        extends LinearLayout
{
    @ViewById
    ImageLoaderView mImageIcon;

    public HomePageRecommendView(Context context) {
        super(context);
    }

    public HomePageRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the banner's icon is read, and the view must already be bound or mImageIcon is null.
     */
    public void setBanner(Banner banner) {
        mImageIcon.loadImage(banner.getIcon());
    }
}
