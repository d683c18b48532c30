/*
 * Turns pages from a main-thread Handler. Each run of mScrollTask moves one page and posts itself
 * again after mInterval, so the loop lasts until stopAutoScroll or detaching removes the pending
 * task. mIsAutoScroll records whether the loop should run, which lets onAttachedToWindow resume
 * it. mIsStoppedByTouch marks a pause caused by a finger, so lifting the finger restarts only a
 * loop that touch stopped.
 */
package com.alnedex.common.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page by itself every interval. With cycle on, the last page
 * is followed by the first. A finger on the pager holds it still; lifting it starts the timer
 * again.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final long DEFAULT_INTERVAL = 3000;

    private long mInterval = DEFAULT_INTERVAL;
    private boolean mIsCycle = true;
    private boolean mIsAutoScroll;
    private boolean mIsStoppedByTouch;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            schedule(mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts turning pages, the first turn after the interval.
     */
    public void startAutoScroll() {
        startAutoScroll((int) mInterval);
    }

    /**
     * Starts turning pages, the first turn after delayTimeInMills.
     */
    public void startAutoScroll(int delayTimeInMills) {
        mIsAutoScroll = true;
        schedule(delayTimeInMills);
    }

    public void stopAutoScroll() {
        mIsAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setCycle(boolean isCycle) {
        mIsCycle = isCycle;
    }

    private void schedule(long delay) {
        // Removing first keeps at most one task pending, so calling start twice does not double
        // the pace.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, delay);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or only one page nothing moves, but run still posts the task again.
        if (adapter == null || adapter.getCount() <= 1) return;
        int next = getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else if (mIsCycle) {
            // Goes back to the start without animation; with 3 pages on item 2, next is 3, which
            // is not below 3, so item 0 is shown. With cycle off, the pager stays on the last
            // page.
            setCurrentItem(0, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a running loop is marked, so touching a pager the caller has stopped does
                // not start it on lift.
                if (mIsAutoScroll) {
                    mIsStoppedByTouch = true;
                    stopAutoScroll();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsStoppedByTouch) {
                    mIsStoppedByTouch = false;
                    // The restart waits one full mInterval before the first turn.
                    startAutoScroll();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pending task was removed on detach, so a loop that should still run starts again
        // after one full interval.
        if (mIsAutoScroll) schedule(mInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // mIsAutoScroll is left as it is, which lets a later attach resume scrolling.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
