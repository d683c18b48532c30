/*
 * Lays children out in rows that wrap, with an optional cap on the number of rows. onMeasure
 * decides which children are shown and records each choice in mShown. onLayout replays the same
 * wrapping test and places only the children marked shown, so it relies on a measure pass over the
 * same children. Every child's layout params are MarginLayoutParams, which the casts in both
 * passes depend on.
 */
package com.alnedex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and wraps to a new line when the next one does not fit,
 * honouring their margins. {@link #setLineNums(int)} limits the number of lines; children that
 * would start a further line are left out.
 */
public class FlowLayout extends ViewGroup {

    /** The most lines shown; no limit at first. */
    private int mLineNums = Integer.MAX_VALUE;
    /** Per child, in order: laid out or not (beyond the line limit). */
    private final List<Boolean> mShown = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows at most this many lines. */
    public void setLineNums(int lineNums) {
        mLineNums = lineNums;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width bound, available is effectively infinite and nothing wraps.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int maxLineWidth = 0;
        int totalHeight = 0;
        // Once a child is refused for the line limit, every later child is refused too, even one
        // that would have fit.
        boolean full = false;
        mShown.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Gone children are still recorded as false so that mShown's indexes match the child
            // indexes onLayout reads.
            if (full || child.getVisibility() == GONE) {
                mShown.add(false);
                continue;
            }
            // Measured against the whole width with nothing counted as used, so a child can be as
            // wide as the row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0) {
                lines = 1;
            } else if (lineWidth > 0 && childWidth > available - lineWidth) {
                // Wrap case: with available 300 and lineWidth 200, a 120-wide child fails since
                // 120 > 100; at the limit it is refused instead.
                if (lines >= mLineNums) {
                    full = true;
                    mShown.add(false);
                    continue;
                }
                totalHeight += lineHeight;
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            mShown.add(true);
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last line is closed here because the loop only adds a line's width and height when a
        // later line begins.
        maxLineWidth = Math.max(maxLineWidth, lineWidth);
        totalHeight += lineHeight;

        // resolveSize keeps the content size within an AT_MOST bound and uses the given size when
        // it is EXACTLY.
        int width = resolveSize(maxLineWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same fit test as onMeasure, so rows break at the same children when the laid-out
        // width equals the measured one.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The size check covers children added since the last measure; they get an empty
            // rectangle until the next pass.
            if (i >= mShown.size() || !mShown.get(i)) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The width used on the current row is taken from x, which advances by each child's
            // width plus its margins.
            int lineWidth = x - getPaddingLeft();
            if (lineWidth > 0 && childWidth > available - lineWidth) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The margins are added here, so the child's own box starts inside its margin.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only MarginLayoutParams are accepted; the four overrides keep the casts in onMeasure and
        // onLayout from failing.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }
}
