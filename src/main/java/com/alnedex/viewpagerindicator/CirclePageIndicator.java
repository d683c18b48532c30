/*
 * Draws a row of page dots for a ViewPager and keeps it in step with the pager. setViewPager
 * registers the indicator as the pager's page-change listener. onPageScrolled and onPageSelected
 * store the current page and the scroll fraction, and onDraw places the moving fill dot from them,
 * while onMeasure sizes the view from the adapter's page count and the radius. Each pager event is
 * then passed on to the optional ViewPagerScrollListener and to the listener set with
 * setOnPageChangeListener. setViewPager must come before setCurrentItem, which drives the bound
 * pager.
 */
package com.alnedex.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one per page: each page is a circle in the page colour
 * with a stroke ring, and a filled circle in the fill colour slides from page to page as the
 * pager scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Told of the bound pager's scrolling: the offset in pixels while a page moves, and the page
     * once one is selected.
     */
    public interface ViewPagerScrollListener {
        /**
         * positionOffsetPixels is the pager's own pixel offset for the page at position, passed
         * through unchanged from onPageScrolled.
         */
        void scrolling(int positionOffsetPixels, int position);

        /**
         * Called from onPageSelected, so it comes when a page is selected, which can be before the
         * scroll has settled.
         */
        void scrollFinish(int position);
    }

    /**
     * Fills each page circle; onDraw skips it while its alpha is zero, as with the default colour.
     */
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paints the dot that marks the current page; it is drawn last so it covers the page circle
     * under it.
     */
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Starts at 3 dp; onDraw and onMeasure both space and size the row from it.
     */
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private ViewPagerScrollListener mViewPagerScrollListener;
    private int mCurrentPage;
    /**
     * Fraction, from 0 up to 1, of the way from mCurrentPage to the next page; the fill dot is
     * drawn that far along.
     */
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(0x00000000);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(0xFFDDDDDD);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);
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

    /** The radius of each circle, in pixels. */
    public void setRadius(float radius) {
        mRadius = radius;
        // The measured width and height depend on the radius, so a new layout pass is needed and
        // not just a redraw.
        requestLayout();
        invalidate();
    }

    public void setViewPagerScrollListener(ViewPagerScrollListener listener) {
        mViewPagerScrollListener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding again (a new adapter, or another pager) replaces the earlier binding.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        mPageOffset = 0;
        // The new pager's page count changes the measured width, hence a layout pass.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a bound pager, since mViewPager is used without a null check.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mViewPagerScrollListener != null) {
            mViewPagerScrollListener.scrolling(positionOffsetPixels, position);
        }
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a swipe onPageScrolled already moves the dot; updating here while the offset is
        // nonzero would make the dot jump to the new page before the scroll reaches it.
        if (mPageOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
        if (mViewPagerScrollListener != null) {
            mViewPagerScrollListener.scrollFinish(position);
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Keeps the dot on the last page when the adapter has shrunk since the last pager event.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        // The circles sit side by side, one diameter apart (3 radii from centre to centre),
        // centred in the view.
        float step = mRadius * 3;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // With a radius of 6, 4 pages and an inner width of 100, step is 18, the first and last
        // centres are 54 apart, and the first centre is (100 - 54) / 2 = 23 past the left padding.
        float left = getPaddingLeft() + (width - step * (count - 1)) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // The page fill is drawn inside the stroke's centre line so the ring covers its edge; with
        // a stroke width of 0 the radii stay equal and no ring is drawn.
        float strokeRadius = mRadius;
        if (mPaintStroke.getStrokeWidth() > 0) {
            strokeRadius -= mPaintStroke.getStrokeWidth() / 2f;
        }
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, strokeRadius, mPaintPageFill);
            }
            if (strokeRadius != mRadius) {
                canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
            }
        }
        // In the example above, page 1 halfway to page 2 puts the dot at 23 + 1.5 × 18 = 50.
        float fillX = left + (mCurrentPage + mPageOffset) * step;
        canvas.drawCircle(fillX, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The row is count diameters plus one radius of gap between neighbours, and the +1 makes
        // up for truncation to int; radius 6 and 4 pages give 48 + 18 + 1 = 67 plus padding.
        // resolveSize lets an exact or at-most spec from the parent override this.
        int wantWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius + 1);
        int wantHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }
}
