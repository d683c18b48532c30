/*
 * Stacks its children in a column and scrolls its own content between 0 and mMaxY, which is the
 * header height minus offsetTop. onMeasure gives the header and middle children their natural
 * height and the last child the height left over, then derives mMaxY; scrollTo clamps every scroll
 * to that range. A vertical drag is intercepted only when the layout itself can move that way, is
 * applied finger-delta by finger-delta in onTouchEvent, and on release becomes a Scroller fling
 * that computeScroll advances frame by frame. The VelocityTracker is obtained lazily for each
 * gesture and recycled on up or cancel.
 */
package com.alnedex.common.widget.scrollablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A column whose first child is a header that scrolls away. Below it come the other children;
 * the last one fills the height left when the header is gone, down to offsetTop pixels of it.
 * A vertical drag moves the whole column until the header is gone; a drag back down brings the
 * header back once the current scrolling view (see getHelper()) is at its top, or when the drag
 * starts on the header.
 */
public class ScrollableLayout extends LinearLayout {

    /**
     * Called on every change of this layout's scroll offset, with the new offset and the largest
     * offset it can reach.
     */
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    /**
     * Holds the current page's scrolling view; consulted only when a downward drag starts below
     * the header.
     */
    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final Scroller mScroller;
    /**
     * Null between gestures; created by the first event that adds a movement and recycled when the
     * gesture ends.
     */
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    /**
     * Pixels of the header that stay visible when it is fully scrolled away; for example, a 300 px
     * header with offsetTop 80 can scroll by 220.
     */
    private int mOffsetTop;
    /**
     * Header's measured height plus its vertical margins; it is 0 when the first child is GONE,
     * which makes mMaxY 0 so nothing scrolls.
     */
    private int mHeadHeight;
    /**
     * Scroll limit set by each onMeasure pass; scrollTo keeps the offset inside 0 to this value.
     */
    private int mMaxY;
    private float mDownX;
    private float mDownY;
    /**
     * Finger y at the last applied drag step; each step scrolls by the difference from it.
     */
    private float mLastY;
    private boolean mIsDragging;
    private OnScrollListener mOnScrollListener;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    /**
     * How much of the header stays in view when it has scrolled away.
     */
    public void setOffsetTop(int offsetTop) {
        mOffsetTop = offsetTop;
        // A new offset changes both the last child's height and mMaxY, so a full remeasure is
        // needed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        // An UNSPECIFIED height lets the header and middle children take their full natural
        // height, whatever this layout's own height is.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeadHeight = 0;
        int middleHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int margins = lp.topMargin + lp.bottomMargin;
            if (i == 0) {
                measureChildWithMargins(child, widthMeasureSpec, 0, unspecified, 0);
                mHeadHeight = child.getMeasuredHeight() + margins;
            } else if (i < count - 1) {
                measureChildWithMargins(child, widthMeasureSpec, 0, unspecified, 0);
                middleHeight += child.getMeasuredHeight() + margins;
            } else {
                // The header is left out because it scrolls away; e.g. height 1000, offsetTop 80,
                // middle children 120, no margins or padding gives 800, so with the header
                // collapsed, 80 + 120 + 800 fills the view exactly.
                int rest = Math.max(0, height - mOffsetTop - middleHeight - margins - getPaddingTop() - getPaddingBottom());
                // The width spec subtracts this layout's horizontal padding and the child's side
                // margins.
                int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(rest, MeasureSpec.EXACTLY));
            }
        }
        mMaxY = Math.max(0, mHeadHeight - mOffsetTop);
        // The layout takes exactly the size its parent offers; content taller than that by mMaxY
        // is reached by scrolling rather than by growing.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are stacked top to bottom with only their margins; gravity and weights are not
        // applied, and GONE children take no room.
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            top += lp.topMargin;
            int left = getPaddingLeft() + lp.leftMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + lp.bottomMargin;
        }
        // After a remeasure that shrinks mMaxY, such as a shorter header, the current offset is
        // pulled back into range.
        if (getScrollY() > mMaxY) scrollTo(0, mMaxY);
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy, drag steps and fling frames all end up here, so the offset can never leave 0
        // to mMaxY.
        super.scrollTo(x, Math.max(0, Math.min(y, mMaxY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) mOnScrollListener.onScroll(t, mMaxY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mIsDragging = false;
                // A new touch stops any running fling so the finger catches the content where it
                // is.
                mScroller.forceFinished(true);
                addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                addMovement(ev);
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a move past touch slop that is more vertical than horizontal is considered.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // Compares the down point in content coordinates with the header; e.g. a down
                    // at y 100 with scrollY 150 is at 250, inside a 300 px header.
                    boolean onHead = mDownY + getScrollY() < mHeadHeight;
                    boolean up = dy < 0;
                    // Up drags are taken while part of the header is still showing. Down drags are
                    // taken only while some header is hidden and the touch started on the header
                    // or the page's scrolling view is at its top; otherwise the child keeps the
                    // gesture and scrolls itself.
                    if ((up && getScrollY() < mMaxY) || (!up && getScrollY() > 0 && (onHead || mHelper.isTop()))) {
                        mIsDragging = true;
                        // Restarting from here rather than from the down point keeps the content
                        // from jumping by the slop distance on the first step.
                        mLastY = ev.getY();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reached when the gesture ends without being intercepted, so the tracker is
                // released here.
                releaseVelocityTracker();
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // This covers gestures no child took: the layout starts dragging by itself once
                // the finger passes the slop, in either direction.
                if (!mIsDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    mLastY = y;
                }
                if (mIsDragging) {
                    // A finger moving down gives a negative step and reveals the header; e.g. from
                    // 500 to 520 scrolls by -20.
                    scrollBy(0, (int) (mLastY - y));
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // The velocity is in pixels per second, capped at the maximum; it is negated
                    // below because an upward finger (negative velocity) must raise scrollY.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The fling is bounded to 0 to mMaxY, and the invalidation starts the
                        // computeScroll frames.
                        mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, mMaxY);
                        postInvalidateOnAnimation();
                    }
                }
                mIsDragging = false;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's position and asks for another frame until the fling
        // finishes or a new down stops it.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private void addMovement(MotionEvent ev) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
