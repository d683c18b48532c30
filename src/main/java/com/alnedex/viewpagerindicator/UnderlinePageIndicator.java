/*
 * Draws a bar under a ViewPager that covers the current page's share of the view's width and
 * slides between shares as the pager scrolls. setViewPager registers the view as the pager's
 * page-change listener. onPageScrolled, onPageSelected and onPageScrollStateChanged update the
 * page, offset and scroll state that onDraw reads, and pass each event on to the listener set with
 * setOnPageChangeListener. When fading is on, mFadeRunnable is queued after the pager settles and
 * lowers the paint's alpha frame by frame; movement cancels it and restores full alpha.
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
 * A line under a ViewPager: the view's width is split into one slot per page and the line fills
 * the current page's slot, sliding along as the pager scrolls. With fading on, the line fades out
 * a moment after the pager settles and shows again when it moves.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

    /**
     * Milliseconds the bar stays at full alpha after settling before the fade starts; FADE_LENGTH
     * is the intended length of the fade and FADE_FRAME_MS the time between alpha steps.
     */
    private static final int FADE_DELAY = 300;
    private static final int FADE_LENGTH = 400;
    private static final int FADE_FRAME_MS = 30;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mFades = true;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Last state from onPageScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE.
     */
    private int mScrollState;
    private int mCurrentPage;
    private float mPositionOffset;

    /** Steps the line's alpha down, one frame at a time, until it is gone. */
    private final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            // A frame that is already queued does nothing once fading has been turned off.
            if (!mFades) {
                return;
            }
            // Integer division gives 400 / 30 = 13 frames and 255 / 13 = 19 per frame, so from
            // full alpha the bar reaches 0 in 14 frames, about 420 ms.
            int step = Math.max(1, 0xFF / (FADE_LENGTH / FADE_FRAME_MS));
            int alpha = Math.max(mPaint.getAlpha() - step, 0);
            mPaint.setAlpha(alpha);
            invalidate();
            // Rescheduling stops at zero, so an invisible bar costs no further frames.
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF33B5E5);
    }

    /** Whether the line fades out when the pager is idle; off keeps it always shown. */
    public void setFades(boolean fades) {
        if (fades != mFades) {
            mFades = fades;
            // Any pending fade is dropped before the new mode takes effect.
            removeCallbacks(mFadeRunnable);
            if (fades) {
                postDelayed(mFadeRunnable, FADE_DELAY);
            } else {
                mPaint.setAlpha(0xFF);
                invalidate();
            }
        }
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
        mPositionOffset = 0;
        invalidate();
        // A freshly bound pager is at rest, so the fade is queued just as after a settle.
        if (mFades) {
            removeCallbacks(mFadeRunnable);
            postDelayed(mFadeRunnable, FADE_DELAY);
        }
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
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
        // onDraw divides the width by the adapter's count at draw time and the measured size
        // doesn't depend on the count, so a redraw is enough.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        if (mFades) {
            removeCallbacks(mFadeRunnable);
            // Between pages the bar shows at full alpha. At a page boundary while not dragging,
            // the pager has settled, so the fade is queued; while a finger holds it at a boundary
            // nothing is queued.
            if (positionOffset > 0) {
                mPaint.setAlpha(0xFF);
            } else if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                postDelayed(mFadeRunnable, FADE_DELAY);
            }
        }
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is under way onPageScrolled places the bar; a selection made at rest is
        // placed and shown here, then faded again.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPositionOffset = 0;
            invalidate();
            if (mFades) {
                removeCallbacks(mFadeRunnable);
                mPaint.setAlpha(0xFF);
                postDelayed(mFadeRunnable, FADE_DELAY);
            }
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        // Keeps the bar inside the view when the adapter has shrunk since the last pager event.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        int paddingLeft = getPaddingLeft();
        // For an inner width of 300 and 3 pages each slot is 100; on page 1 with an offset of 0.25
        // the bar runs from 125 to 225 past the left padding.
        float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (float) count;
        float left = paddingLeft + pageWidth * (mCurrentPage + mPositionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
    }
}
