/*
 * Builds a swipeable guide screen. Once the layout is injected, one image page is created for each
 * drawable id in pics and loaded into the ViewPager. A circle indicator is then styled and bound
 * to the pager, and the button row is shown only while the second page is settled. Tapping close
 * or the first button opens the main screen and finishes this one, so back navigation does not
 * return to the guide.
 */
package com.evdetec.patient.guide.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.guide.adapter.GuideViewPagerAdapter;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_personal_guide)
public class GuideActivity extends WBaseActivity{

    /**
     * These views are injected by AndroidAnnotations from the layout, so they can be used only
     * from initViews onward.
     */
    @ViewById(R.id.viewpager)
    ViewPager vp;
    @ViewById(R.id.indicator)
    CirclePageIndicator mIndicator;
    @ViewById(R.id.lyt_btn)
    LinearLayout mLytBtn;

    private List<View> views;
    private GuideViewPagerAdapter vpAdapter;

    /**
     * Drawable resource ids, one guide page each, in the order the pages appear.
     */
    private static final int[] pics = {};

    @AfterViews
    void initViews() {
        // Density converts dp into pixels for the indicator radius; for example, a density of 3.0
        // gives a 12 px radius.
        float mDensity = getResources().getDisplayMetrics().density;

        views = new ArrayList<>();
        // 初始化引导图片列表
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Every page shares one LayoutParams instance, and the padding values are raw pixels
        // rather than dp.
        for (int i = 0; i < pics.length; i++) {
            ImageLoaderView iv = new ImageLoaderView(this);
            iv.setLayoutParams(mParams);
            iv.loadLocalDrawable(pics[i]);
            iv.setPadding(100, 100, 100, 200);
            views.add(iv);
        }

        // 初始化Adapter
        vpAdapter = new GuideViewPagerAdapter(activity,views);
        vp.setAdapter(vpAdapter);
        // Positions are zero-based, so the button row appears only when scrolling settles on the
        // second page and is hidden on any other page.
        mIndicator.setViewPagerScrollListener(new CirclePageIndicator.ViewPagerScrollListener() {
            @Override
            public void scrolling(int positionOffsetPixels, int position) {
            }

            @Override
            public void scrollFinish(int position) {
                if(position == 1)
                    mLytBtn.setVisibility(View.VISIBLE);
                else
                    mLytBtn.setVisibility(View.GONE);
            }
        });
        mIndicator.setRadius(4 * mDensity);
        mIndicator.setBackgroundColor(0x0bd151);
        mIndicator.setPageColor(0xffcae1a6);
        mIndicator.setStrokeColor(0x0bd151);
        mIndicator.setFillColor(0xff0bd151);
        // Binding is done after styling; it links the indicator to the pager so the dots track the
        // adapter's pages and the scroll callbacks above are driven.
        mIndicator.setViewPager(vp);
    }

    @Override
    @Click({R.id.tv_close, R.id.btn_one, R.id.btn_two})
    public void onClick(View view){
        // btn_one and tv_close share one branch; any other id, btn_two included, falls through
        // with no action.
        switch (view.getId()){
            case R.id.btn_one:
            case R.id.tv_close:
                MainActivity_.intent(activity).start();
                // Finishing removes the guide from the back stack after the main screen is
                // started.
                finish();
                break;
        }
    }
}
