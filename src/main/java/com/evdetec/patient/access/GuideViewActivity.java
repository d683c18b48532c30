/*
 * First-run guide that shows three full-screen images in a ViewPager with a dot indicator. A
 * separate caption image underneath is swapped to match the selected page. The login button opens
 * the fast-login screen and closes the guide.
 */
package com.evdetec.patient.access;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.viewpager.CirclePageIndicator;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide_view)
public class GuideViewActivity extends WBaseActivity {
    @ViewById
    public ViewPager mViewPager;
    @ViewById
    ImageView mImageDesc;

    @ViewById
    public CirclePageIndicator mIndicator;
    private ViewPagerAdapter mViewPagerAdapter;
    private List<View> mViews;

    /**
     * PICS and PIC_TEXTS are parallel by index: page i shows PICS[i] with caption PIC_TEXTS[i], so
     * both arrays must keep the same length and order.
     */
    private final int[] PICS = new int[]{
            R.drawable.bg_guide_3,
            R.drawable.bg_guide_2,
            R.drawable.bg_guide_1,
    };

    private final int[] PIC_TEXTS = new int[]{
            R.drawable.bg_guide_text_3,
            R.drawable.bg_guide_text_2,
            R.drawable.bg_guide_text_1,
    };

    @AfterViews
    public void initView() {
        mViews = new ArrayList<View>();
        // One view is inflated per picture, so the page count follows PICS.length.
        int len = PICS.length;
        for (int i = 0; i < len; i++) {
            ImageView imageView = (ImageView) CommonUtility.UIUtility.inflate(activity, R.layout.view_guide_image);
            imageView.setImageResource(PICS[i]);
            mViews.add(imageView);
        }
        // The caption starts on the first entry because the pager is set to page 0 below.
        mImageDesc.setImageResource(PIC_TEXTS[0]);
        mViewPagerAdapter = new ViewPagerAdapter(mViews);
        mViewPager.setAdapter(mViewPagerAdapter);
        mIndicator.setViewPager(mViewPager);
        // Colours are ARGB: unselected dots are semi-transparent white, with no outline, and the
        // selected dot is opaque white.
        mIndicator.setPageColor(0x99ffffff);
        mIndicator.setStrokeColor(0x00000000);
        mIndicator.setFillColor(0xffffffff);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is moved explicitly on every page selection.
                mIndicator.setCurrentItem(position);
                try {
                    // The catch stops a page index beyond the caption array from crashing the
                    // pager; the previous caption then stays.
                    mImageDesc.setImageResource(PIC_TEXTS[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page-view event each time the guide comes to the foreground.
        PDApplication.mReport.saveOnClick(activity, new ActionInfo("10140", "1000", 88));
    }

    @Click(R.id.effectBtn_login)
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.effectBtn_login:
                FastLoginActivity_.intent(activity).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10140", "1001", 295));
                // Finishing the guide stops back navigation from returning to it once login
                // starts.
                finish();
                break;

            default:
                break;
        }
    }
}
