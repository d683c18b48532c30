package com.evdetec.patient.mall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages lie one below the other and turn by swiping up and down. The pages are
 * laid out and moved as by a ViewPager, then shown turned by 90 degrees: each page is moved into
 * place vertically, and touches are given to the pager with x and y swapped. While the first
 * page holds an IScrollView that is not scrolled to its bottom, the swipe scrolls it instead of
 * turning the page.
 */
public class VerticalViewPager extends ViewPager {

    private IScrollView mIScrollView;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** The scrolling content of the first page. */
    public void setIScrollView(IScrollView iScrollView) {
        mIScrollView = iScrollView;
    }

    /** The event with x and y swapped, in the pager's own coordinates. */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        float newX = (event.getY() / height) * width;
        float newY = (event.getX() / width) * height;
        event.setLocation(newX, newY);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getCurrentItem() == 0 && mIScrollView != null && !mIScrollView.isBottom()) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // The children get the event as it came.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }

    /**
     * Cancels the sideways move of each page and moves it vertically instead, by its offset from
     * the current page.
     */
    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
