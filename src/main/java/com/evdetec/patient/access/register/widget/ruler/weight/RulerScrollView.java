/*
 * Horizontal scroll view that reports scroll X to one ScrollViewListener, set by the ruler view it
 * holds, and scrolls to a value using the pixel offset that listener computes. onTouchEvent
 * reports the position on each touch event and posts a handler message that reports it again,
 * delayed 10 ms for up and cancel so it runs after this call returns.
 */
package com.evdetec.patient.access.register.widget.ruler.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.evdetec.patient.widget.ruler.RulerView;
import com.alnedex.common.utility.CommonUtility;

public class RulerScrollView extends HorizontalScrollView {

    private ScrollViewListener scrollViewListener = null;

    public RulerScrollView(Context context) {
        super(context);
    }

    public RulerScrollView(Context context, AttributeSet attrs) {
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
     * The listener must be set first; this scrolls horizontally to the offset it returns.
     */
    public void smooth(float distance) {
        scrollViewListener.smooth(distance, new RulerView.OnSmoothValueComputeListener() {
            @Override
            public void notifyValue(float d) {
                smoothScrollTo((int) d, 0);
            }
        });
    }

    public interface ScrollViewListener {
        public void onScrollChanged(RulerScrollView scrollView, int x, int y, int oldx, int oldy);

        public void smooth(float distance, RulerView.OnSmoothValueComputeListener listener);
    }


    private int         lastScrollX;
    private Handler     handler = new Handler() {
        // Passes the X saved at the last touch event as oldl, and runs on the looper of the thread
        // that created the view.
        public void handleMessage(Message msg) {
            int scrollX = RulerScrollView.this.getScrollX();
            if (!CommonUtility.Utility.isNull(scrollViewListener)) {
                scrollViewListener.onScrollChanged(RulerScrollView.this, scrollX, 0, lastScrollX, 0);
            }
        }
    };

    /**
     * 触摸时通知当前滚动位置，抬起或取消后延迟再次通知
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollViewListener != null) {
            lastScrollX = RulerScrollView.this.getScrollX();
            // Touch reports carry 0 as the old position.
            scrollViewListener.onScrollChanged(this, lastScrollX, 0, 0, 0);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                handler.sendMessageDelayed(handler.obtainMessage(), 10);
                break;
            case MotionEvent.ACTION_MOVE:
                handler.sendEmptyMessage(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.sendMessageDelayed(handler.obtainMessage(), 10);
                break;
            case MotionEvent.ACTION_DOWN:
                handler.sendEmptyMessage(0);
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Unlike the vertical view, setting the listener here fires no init callback.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
