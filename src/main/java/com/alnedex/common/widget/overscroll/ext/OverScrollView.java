package com.alnedex.common.widget.overscroll.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose content can be pulled a little past its top and bottom and springs back when
 * let go, and that reports every scroll to its ScrollViewListener.
 */
public class OverScrollView extends ScrollView {
    private static final int MAX_OVER_SCROLL_DP = 80;

    private int mMaxOverScrollY;
    private ScrollViewListener mScrollViewListener;

    public OverScrollView(Context context) {
        super(context);
        init();
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaxOverScrollY = (int) (MAX_OVER_SCROLL_DP * getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only a finger pulls the content past its edges, at half speed once past them; a fling
        // stops at them.
        if (isTouchEvent && ((scrollY < 0 && deltaY < 0) || (scrollY > scrollRangeY && deltaY > 0))) {
            deltaY /= 2;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, isTouchEvent ? mMaxOverScrollY : maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
}
