package com.alnedex.common.widget.overscroll.ext;

import android.widget.FrameLayout;

/**
 * Told each time a scroll view's content has moved.
 */
public interface ScrollViewListener {
    void onScrollChanged(FrameLayout scrollView, int x, int y, int oldx, int oldy);
}
