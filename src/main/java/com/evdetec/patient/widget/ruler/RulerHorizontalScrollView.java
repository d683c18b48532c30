/*
 * Horizontal scroll view that reports its scroll position to one listener, which RulerView
 * installs from its own onMeasure. Positions go out from three places: every onScrollChanged, the
 * start of every touch event, and a handler message. The message is posted at once on touch down
 * and move, and 10 ms later on up and cancel, so the position is sent again after the finger
 * lifts. smooth asks the listener to turn a rate into a pixel distance, then scrolls there. The
 * two-argument setter also fires the init-finished callback if one was registered earlier.
 */
package com.evdetec.patient.widget.ruler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.alnedex.common.utility.CommonUtility;

/**
 * RulerView 支持横向滑动的 scrollView;
 * <p/>
 */
public class RulerHorizontalScrollView extends HorizontalScrollView {


    /**
     * Holds a single listener; each setter call replaces the previous one.
     */
    private HorizontalsScrollViewListener scrollViewListener = null;

    public interface HorizontalsScrollViewListener {
        void onScrollChanged(RulerHorizontalScrollView scrollView, int x, int y, int mLastScrollX,
                             int mLastScrollY);

        void smooth(float distanceRate, RulerView.OnSmoothValueComputeListener mSmoothListener);
    }

    private OnRulerInitFinishedListener onRulerInitFinishedListener;

    /**
     * 当 RulerView 进行初始化时, 通知当前 RulerView 进行大小计算
     */
    public interface OnRulerInitFinishedListener {
        void onInitFinished();
    }

    private int lastScrollX;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created this view. Each message reports the current scroll, with lastScrollX from the
     * latest touch event as the old position.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int mLastScrollX = getScrollX();
            if (!CommonUtility.Utility.isNull(scrollViewListener)) {
                scrollViewListener
                        .onScrollChanged(RulerHorizontalScrollView.this, mLastScrollX, 0, lastScrollX, 0);
            }

        }
    };

    public RulerHorizontalScrollView(Context context) {
        super(context);
    }

    public RulerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * scrollViewListener must already be set. The listener converts distanceRate to pixels, and
     * the callback scrolls there smoothly with y kept at 0.
     */
    public void smooth(float distanceRate) {
        scrollViewListener.smooth(distanceRate, new RulerView.OnSmoothValueComputeListener() {
            @Override
            public void notifyValue(float distance) {
                smoothScrollTo((int) distance, 0);
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollViewListener != null) {
            int mLastScrollX = getScrollX();
            // Recorded so a later handler message can report it as the previous position.
            lastScrollX = mLastScrollX;
            // Old positions go out as 0 here; RulerView's listener reads only x.
            scrollViewListener.onScrollChanged(RulerHorizontalScrollView.this, mLastScrollX, 0, 0, 0);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://手指点击屏幕

                handler.sendEmptyMessage(0);
                break;

            case MotionEvent.ACTION_UP://手指离开屏幕

                // The delayed message runs after super.onTouchEvent has handled the release, which
                // may start a fling, so the position reported afterwards reflects that.
                handler.sendMessageDelayed(handler.obtainMessage(), 10);
                break;

            case MotionEvent.ACTION_MOVE://在屏幕上滑动

                handler.sendEmptyMessage(0);
                break;

            case MotionEvent.ACTION_CANCEL: //触摸被取消

                handler.sendMessageDelayed(handler.obtainMessage(), 10);
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollViewListener(HorizontalsScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * ruleView is not used. The init-finished callback fires on this call, so it must be
     * registered before the ruler's first measure to be heard.
     */
    public void setScrollViewListener(HorizontalsScrollViewListener scrollViewListener,
                                      RulerView ruleView) {
        this.scrollViewListener = scrollViewListener;
        if (!CommonUtility.Utility.isNull(onRulerInitFinishedListener)) {
            this.onRulerInitFinishedListener.onInitFinished();
        }

    }

    public void setOnRulerInitFinishedListener(OnRulerInitFinishedListener onRulerInitFinishedListener) {
        this.onRulerInitFinishedListener = onRulerInitFinishedListener;
    }

}
