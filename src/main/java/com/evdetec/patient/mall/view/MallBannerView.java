/*
 * Shows a swipeable banner carousel with an n/total page counter. afterViews caches half the
 * screen width once the layout is bound. setMallBannerData then builds one page per Banner and
 * installs the pages in the ViewPager. It also attaches a listener that updates the counter text
 * on each page change and squeezes the counter horizontally while a swipe is under way.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Banner;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_mall_banner)
public class MallBannerView extends LinearLayout {
    @ViewById
    ViewPager mMallBannerViewPager;
    @ViewById
    TextView mTextCount;

    /**
     * Half the screen width in pixels, the scroll offset at which the counter scale reaches zero;
     * it stays 0 until afterViews runs.
     */
    private float mHalfScreenWidth;

    public MallBannerView(Context context) {
        super(context);
    }

    public MallBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void afterViews() {
        // The integer division happens before the float assignment, so a 1081 px screen gives 540,
        // not 540.5.
        mHalfScreenWidth = CommonUtility.UIUtility.getScreenWidth(getContext()) / 2;
    }

    public void setMallBannerData(List<Banner> bannerList) {
        // Null or empty input returns early, leaving any pages and counter from an earlier call in
        // place.
        if (bannerList == null || bannerList.size() == 0) {
            return;
        }
        final int size = bannerList.size();
        mTextCount.setText(CommonUtility.formatString("1/", size));

        List<View> mViews = new ArrayList<>();
        for (Banner banner : bannerList) {
            View view = CommonUtility.UIUtility.inflate(getContext(), R.layout.item_banner);
            ImageLoaderView imageLoaderView = ((ImageLoaderView) view.findViewById(R.id.slider_image));
            imageLoaderView.loadImage(banner.getIcon());
            CommonUtility.UIUtility.setObj2View(view, banner);
            mViews.add(view);
        }

        mMallBannerViewPager.setAdapter(new ViewPagerAdapter(mViews));
        // Replaces any listener set by an earlier call; size is captured so the counter uses this
        // call's banner count.
        mMallBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shrinks the page counter towards the middle of a swipe and grows it back afterwards
                float scaleValue;
                // With a half width of 540, offsets 0, 270, 540 and 810 give scales 1, 0.5, 0 and
                // 0.5, so the counter vanishes at mid-swipe and returns to full width as the
                // offset nears the screen width.
                if (positionOffsetPixels < mHalfScreenWidth) {
                    scaleValue = (mHalfScreenWidth - positionOffsetPixels) / mHalfScreenWidth;
                } else {
                    scaleValue = (positionOffsetPixels - mHalfScreenWidth) / mHalfScreenWidth;
                }
                mTextCount.setTextScaleX(scaleValue);
                // Both the text scale and the view scale take the same factor, so the glyphs
                // shrink horizontally by that factor twice over.
                mTextCount.setScaleX(scaleValue);
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first page reads 1/size.
                mTextCount.setText(CommonUtility.formatString(position + 1, "/", size));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
