/*
 * Vertical scroll view that reports its offset to one ScrollViewListener, both on normal scroll
 * changes and on touch events. Before smooth-scrolling, it asks that listener to turn a value into
 * a pixel offset. Each touch reports the current offset at once and again from a handler message.
 * That message is sent immediately for down and move, and 10 ms later for up and cancel. Setting
 * the listener also fires the init-finished callback, if one was stored beforehand.
 */
package com.evdetec.patient.access.register.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.py.widget.ruler.RulerHorizontalScrollView;
import com.alnedex.py.widget.ruler.RulerView;

public class RulerScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;
    /**
     * Fired only from setScrollViewListener, so it has to be set before the listener is attached.
     */
    private RulerHorizontalScrollView.OnRulerInitFinishedListener onRulerInitFinishedListener;
    /**
     * Offset taken at the last touch event; the handler passes it as oldy.
     */
    private int lastScrollY;

    public RulerScrollView(Context context) {
        super(context);
    }

    public RulerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RulerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(RulerScrollView scrollView, int x, int y, int oldx, int oldy);

        void smooth(float value, RulerView.OnSmoothValueComputeListener mSmoothListener);
    }

    public void smooth(float value) {
        // The listener owns the value-to-offset rule and calls back with pixels, truncated to int
        // here.
        scrollViewListener.smooth(value, new RulerView.OnSmoothValueComputeListener() {
            @Override
            public void notifyValue(float value) {
                smoothScrollTo(0, (int) value);
            }
        });
    }

    /**
     * Reads the offset when the message is handled, not when it was posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            if (!CommonUtility.Utility.isNull(scrollViewListener))
                scrollViewListener.onScrollChanged(RulerScrollView.this, 0, scrollY, 0, lastScrollY);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollViewListener != null) {
            lastScrollY = getScrollY();
            scrollViewListener.onScrollChanged(this, 0, lastScrollY, 0, 0);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.sendEmptyMessage(0);
                break;
            case MotionEvent.ACTION_UP:
                // The delayed message re-reads the offset after super.onTouchEvent has handled the
                // release.
                handler.sendMessageDelayed(handler.obtainMessage(), 10);
                break;
            case MotionEvent.ACTION_MOVE:
                handler.sendEmptyMessage(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.sendMessageDelayed(handler.obtainMessage(), 10);
                break;
        }

        // The reports above run before the event is passed on, so they carry the offset from
        // before this event.
        return super.onTouchEvent(event);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;

        if (!CommonUtility.Utility.isNull(onRulerInitFinishedListener)) {
            onRulerInitFinishedListener.onInitFinished();
        }
    }

    public void setOnRulerInitFinishedListener(RulerHorizontalScrollView.OnRulerInitFinishedListener onRulerInitFinishedListener) {
        this.onRulerInitFinishedListener = onRulerInitFinishedListener;
    }
}
