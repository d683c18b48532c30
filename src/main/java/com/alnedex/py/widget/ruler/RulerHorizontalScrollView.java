/*
 * Reports its horizontal scroll position to a HorizontalsScrollViewListener, which RulerView
 * installs to turn positions into ruler values. Positions reach the listener from onScrollChanged,
 * at the start of each touch event, and through the handler. The handler re-reads getScrollX after
 * DOWN and MOVE, and 10 ms after UP or CANCEL. smooth works in the other direction: the listener
 * converts a distance into an x offset and the callback scrolls there. The two-argument
 * setScrollViewListener also fires the init-finished listener, so that listener must be set before
 * the ruler registers.
 */
package com.alnedex.py.widget.ruler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.alnedex.common.utility.CommonUtility;

public class RulerHorizontalScrollView extends HorizontalScrollView {

    public interface OnRulerInitFinishedListener {
        void onInitFinished();
    }

    /**
     * 通过handler把当前的滚动位置通知给监听器.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The handler reads the position when the message runs, which is after the current
            // touch event has been passed to super.onTouchEvent.
            int hsv = RulerHorizontalScrollView.this.getScrollX();
            if (!CommonUtility.Utility.isNull(scrollViewListener)) {
                // Passes lastScrollX, the position at the most recent touch, as the old x.
                scrollViewListener.onScrollChanged(RulerHorizontalScrollView.this, hsv, 0, lastScrollX, 0);
            }
        }

    };
    /**
     * Scroll x recorded at the latest touch event; the handler reports it as the previous
     * position.
     */
    private int lastScrollX;

    private OnRulerInitFinishedListener onRulerInitFinishedListener;

    private HorizontalsScrollViewListener scrollViewListener = null;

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
     * Needs scrollViewListener to be set already, which RulerView does on its first measure. The
     * listener maps distance to pixels, and the callback scrolls there with y kept at 0.
     */
    public void smooth(float distance) {
        scrollViewListener.smooth(distance, new RulerView.OnSmoothValueComputeListener() {

            @Override
            public void notifyValue(final float x) {
                smoothScrollTo((int) x, 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollViewListener != null) {
            int scrollX = getScrollX();
            lastScrollX = scrollX;
            // Reports the position before the touch is handled, with 0 as the old position, so the
            // listener sees a value even when no scroll follows.
            scrollViewListener.onScrollChanged(this, scrollX, 0, 0, 0);
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            handler.sendEmptyMessage(0);
            break;
        case MotionEvent.ACTION_UP:
            // 当手指松开时
            handler.sendMessageDelayed(handler.obtainMessage(), 10);
            break;
        case MotionEvent.ACTION_MOVE:
            handler.sendEmptyMessage(0);
            break;
        case MotionEvent.ACTION_CANCEL:
            handler.sendMessageDelayed(handler.obtainMessage(), 10);
            break;
        default:
            break;

        }
        return super.onTouchEvent(ev);
    }

    public void setScrollViewListener(HorizontalsScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setScrollViewListener(HorizontalsScrollViewListener scrollViewListener, RulerView ruleView) {
        this.scrollViewListener = scrollViewListener;
        // Only a listener set before this call is notified; one set afterwards is not told about
        // this registration.
        if (!CommonUtility.Utility.isNull(onRulerInitFinishedListener)) {
            onRulerInitFinishedListener.onInitFinished();
        }
    }

    public void setOnRulerInitFinishedListener(OnRulerInitFinishedListener onRulerInitFinishedListener) {
        this.onRulerInitFinishedListener = onRulerInitFinishedListener;
    }

    /**
     * onScrollChanged turns a pixel position into a value, and smooth turns a distance into a
     * pixel offset given to the callback.
     */
    public interface HorizontalsScrollViewListener {
        void onScrollChanged(RulerHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);

        void smooth(float distance, RulerView.OnSmoothValueComputeListener listener);
    }

}
