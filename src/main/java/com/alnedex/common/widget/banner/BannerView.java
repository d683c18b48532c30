package com.alnedex.common.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.viewpager.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one picture per item, paged by hand or turned every few seconds, with dots below.
 * A tap on a picture hands its item to the click callback. Items give their picture through
 * getImageUrl; a String item is its own address.
 */
public class BannerView extends FrameLayout {
    private static final long SCROLL_INTERVAL = 3000;

    /**
     * Told which item's picture was tapped.
     */
    public interface IBannerClickCallback {
        void getCallback(Object object);
    }

    protected AutoScrollViewPager mViewPager;
    protected CirclePageIndicator mIndicator;
    private final List<Object> mDataSource = new ArrayList<>();
    private IBannerClickCallback mBannerClickCallback;

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mDataSource.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Object item = mDataSource.get(position);
            ImageLoaderView image = new ImageLoaderView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = getImageUrl(item);
            if (url != null) image.loadImage(url);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBannerClickCallback != null) mBannerClickCallback.getCallback(item);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // New data rebuilds every page.
            return POSITION_NONE;
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new AutoScrollViewPager(context);
        mViewPager.setInterval(SCROLL_INTERVAL);
        mViewPager.setCycle(true);
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new CirclePageIndicator(context);
        mIndicator.setViewPager(mViewPager);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        addView(mIndicator, indicatorParams);
    }

    public void setBannerClickCallback(IBannerClickCallback bannerClickCallback) {
        mBannerClickCallback = bannerClickCallback;
    }

    /**
     * Shows these items from the first one; with more than one, the pages turn by themselves.
     */
    public void setDataSource(List<?> dataSource) {
        mDataSource.clear();
        if (dataSource != null) mDataSource.addAll(dataSource);
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0, false);
        mIndicator.setCurrentItem(0);
        mIndicator.requestLayout();
        mIndicator.setVisibility(mDataSource.size() > 1 ? VISIBLE : GONE);
        if (mDataSource.size() > 1) {
            startScroll();
        } else {
            mViewPager.stopAutoScroll();
        }
    }

    /**
     * Starts turning the pages every few seconds.
     */
    public void startScroll() {
        mViewPager.startAutoScroll();
    }

    /**
     * Stops turning the pages.
     */
    public void stopScroll() {
        mViewPager.stopAutoScroll();
    }

    /**
     * The picture address of an item; override for items that are not addresses themselves.
     */
    protected String getImageUrl(Object item) {
        return item instanceof String ? (String) item : null;
    }
}
