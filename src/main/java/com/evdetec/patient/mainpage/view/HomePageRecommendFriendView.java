/*
 * Row that shows one recommended friend: an avatar, a name and a reason, taken from a Recommend.
 * Its three fields are filled only by the underscore subclass after inflation, so setRecommend
 * needs an inflated instance of that subclass, or it dereferences null views.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.social.entity.Recommend;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(value = R.layout.view_mainpage_recommend_friend)
public class HomePageRecommendFriendView
        extends LinearLayout
{
    @ViewById
    ImageLoaderView mImageIcon;
    @ViewById
    TextView        mTextName;
    @ViewById
    TextView        mTextReason;

    public HomePageRecommendFriendView(Context context) {
        super(context);
    }

    public HomePageRecommendFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call overwrites all three views, and loading the avatar image is left to
     * ImageLoaderView.
     */
    public void setRecommend(Recommend recommend) {
        mImageIcon.loadImage(recommend.getAvatar());
        mTextName.setText(recommend.getName());
        mTextReason.setText(recommend.getRecommendReason());
    }
}
