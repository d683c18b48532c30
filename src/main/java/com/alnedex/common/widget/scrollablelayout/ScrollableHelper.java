package com.alnedex.common.widget.scrollablelayout;

import android.view.View;

/**
 * Knows which scrolling view (a list in the current page) sits under a ScrollableLayout's header,
 * so the layout brings the header back only once that view is at its top.
 */
public class ScrollableHelper {

    /**
     * A page holding the view that scrolls under the header.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        mCurrentScrollableContainer = scrollableContainer;
    }

    /**
     * Whether the current scrolling view shows its very top (true when there is none).
     */
    public boolean isTop() {
        View view = mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
