/*
 * Vertical ScrollView that reports its scroll Y to one ScrollViewListener, which the ruler view it
 * holds registers, and scrolls to a value by asking that listener for the pixel offset. Besides
 * the framework's onScrollChanged callbacks, onTouchEvent reports the position on each touch event
 * and posts a handler message that reports it again, after 10 ms for up and cancel. Registering
 * the listener also fires the optional init-finished callback.
 */
package com.evdetec.patient.access.register.widget.ruler.height;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.evdetec.patient.widget.ruler.RulerHorizontalScrollView;
import com.evdetec.patient.widget.ruler.RulerView;
import com.alnedex.common.utility.CommonUtility;

/**
 * 支持滚动监听的ScrollView
 */
public class RulerScrollView extends ScrollView {

    private ScrollViewListener      scrollViewListener         = null;
    /**
     * 触摸时记录的ScrollY
     */
    private int                     lastScrollY;
    /**
     * 通知当前滚动位置
     */
    private Handler                 handler = new Handler() {
        // Runs on the looper of the thread that built the view, and passes the Y saved at the last
        // touch event as oldy.
        public void handleMessage(Message msg) {
            int scrollY = RulerScrollView.this.getScrollY();
            if (!CommonUtility.Utility.isNull(scrollViewListener)) {
                scrollViewListener.onScrollChanged(RulerScrollView.this, 0, scrollY, 0, lastScrollY);
            }
        }

        ;
    };
    private RulerHorizontalScrollView.OnRulerInitFinishedListener onRulerInitFinishedListener;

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
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * The listener must be set before this is called; it turns the value into a Y offset, which is
     * then smooth-scrolled to.
     */
    public void smooth(float distance) {
        scrollViewListener.smooth(distance, new RulerView.OnSmoothValueComputeListener() {
            @Override
            public void notifyValue(float d) {
                smoothScrollTo(0, (int) d);
            }
        });
    }

    public interface ScrollViewListener {
        public void onScrollChanged(RulerScrollView scrollView, int x, int y, int oldx, int oldy);

        public void smooth(float distance, RulerView.OnSmoothValueComputeListener smooth);
    }

    /**
     * 触摸时通知当前滚动位置，抬起或取消后延迟再次通知
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollViewListener != null) {
            // Touch reports carry 0 as the old position, unlike framework callbacks.
            lastScrollY = RulerScrollView.this.getScrollY();
            scrollViewListener.onScrollChanged(this, 0, lastScrollY, 0, 0);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The delay makes this report run after onTouchEvent has returned and
                // super.onTouchEvent has handled the release.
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

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
        // Lets a caller that registered first learn when the ruler view has attached itself during
        // its first measure.
        if (!CommonUtility.Utility.isNull(onRulerInitFinishedListener)) {
            onRulerInitFinishedListener.onInitFinished();
        }
    }

    public void setOnRulerInitFinishedListener(RulerHorizontalScrollView.OnRulerInitFinishedListener listener){
        this.onRulerInitFinishedListener = listener;
    }
}
