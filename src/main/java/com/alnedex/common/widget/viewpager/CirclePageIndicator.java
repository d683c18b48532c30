/*
 * Measures itself to fit one dot per adapter page, draws the row centred and follows the ViewPager
 * as its page change listener. mCurrentPage is the page the pager has settled on; mScrollPage and
 * mPageOffset place the filled dot during a swipe and snap back to mCurrentPage once the pager is
 * idle. It also passes the pager's scroll pixels and settle events on to an optional
 * ViewPagerScrollListener. The page count is read from the adapter at each measure and draw, and
 * with no pager or adapter nothing is drawn.
 */
package com.alnedex.common.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager. Every dot is filled with the page colour and ringed
 * with the stroke colour; the dot of the current page, in the fill colour, slides along as the
 * pager scrolls.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Follows the pager's scrolling.
     */
    public interface ViewPagerScrollListener {
        /**
         * @param positionOffset pixels the pager is moved past page prevPosition
         */
        void scrolling(int positionOffset, int prevPosition);

        /**
         * The pager has settled on page prevPosition.
         */
        void scrollFinish(int prevPosition);
    }

    /**
     * Defaults: page dots half-transparent white, ring transparent (so skipped in onDraw), current
     * dot white.
     */
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;
    private int mScrollPage;
    private float mPageOffset;
    private ViewPagerScrollListener mViewPagerScrollListener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Radius 3 dp; the ring's stroke is 1 dp.
        mRadius = 3 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(0x80FFFFFF);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(Color.TRANSPARENT);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from an earlier pager so only the new one moves the dots.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        setCurrentItem(mViewPager.getCurrentItem());
        // The measured width depends on the new pager's page count.
        requestLayout();
    }

    /**
     * Marks page item as the current one.
     */
    public void setCurrentItem(int item) {
        // Only the indicator moves; the pager is not turned.
        mCurrentPage = item;
        mScrollPage = item;
        mPageOffset = 0;
        invalidate();
    }

    public void setViewPagerScrollListener(ViewPagerScrollListener listener) {
        mViewPagerScrollListener = listener;
    }

    private int getCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPage = position;
        mPageOffset = positionOffset;
        invalidate();
        // The listener gets pixels, not the fraction used for drawing.
        if (mViewPagerScrollListener != null) mViewPagerScrollListener.scrolling(positionOffsetPixels, position);
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the idle state matters: the dot snaps back onto the settled page and the listener
        // hears which page the pager now shows.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mScrollPage = mCurrentPage;
            mPageOffset = 0;
            invalidate();
            if (mViewPagerScrollListener != null) mViewPagerScrollListener.scrollFinish(mViewPager.getCurrentItem());
        }
    }

    /**
     * Dot centres lie four radii apart.
     */
    private float getDotDistance() {
        // e.g. radius 3 dp puts centres 12 dp apart, leaving 6 dp between dots.
        return mRadius * 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        float stroke = mPaintStroke.getStrokeWidth();
        // e.g. 3 pages, radius 6 px, stroke 2 px, no padding: 12 + 2 × 24 + 4 = 64, plus 1 for the
        // dropped fraction gives 65. resolveSize then applies the parent's limits.
        int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * mRadius + Math.max(0, count - 1) * getDotDistance() + 2 * stroke) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2 * stroke) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        float distance = getDotDistance();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Centres the row; e.g. width 65, 3 pages, distance 24: (65 − 48) / 2 = 8.5.
        float startX = (left + right - (count - 1) * distance) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Shrinks the ring by half the stroke so its outer edge stays within mRadius; the page
        // dots use the same radius.
        float strokeRadius = mRadius - mPaintStroke.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * distance;
            // Fully transparent paints are skipped, so with the defaults no ring is drawn.
            if (Color.alpha(mPaintPageFill.getColor()) > 0) canvas.drawCircle(cx, cy, strokeRadius, mPaintPageFill);
            if (Color.alpha(mPaintStroke.getColor()) > 0) canvas.drawCircle(cx, cy, strokeRadius, mPaintStroke);
        }
        // The current dot slides between centres; e.g. page 1 at offset 0.25 sits 1.25 distances
        // from the first dot. It is drawn last, at full radius, over the others.
        float selectedX = startX + (mScrollPage + mPageOffset) * distance;
        canvas.drawCircle(selectedX, cy, mRadius, mPaintFill);
    }
}
