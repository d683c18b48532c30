/*
 * Behaves exactly like FlexLayout but insists on its own LayoutParams subclass: parameters of any
 * other type, FlexLayout's included, are converted on add, keeping margins where the source has
 * them. Code that builds child parameters can therefore create FlexboxLayout.LayoutParams
 * directly.
 */
package com.alnedex.common.widget.flexlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A FlexLayout (children in rows that wrap) with its own LayoutParams type, for the views that
 * build their children's parameters in code.
 */
public class FlexboxLayout extends FlexLayout {

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Narrower than FlexLayout's test: a plain FlexLayout.LayoutParams fails and is converted,
        // so every child here ends up holding this subclass.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /**
     * Adds nothing to FlexLayout.LayoutParams; it only gives this layout a type of its own to
     * check for.
     */
    public static class LayoutParams extends FlexLayout.LayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
