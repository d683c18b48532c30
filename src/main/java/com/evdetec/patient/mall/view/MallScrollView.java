package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The scrolling goods page. It tells the vertical pager around it when it is scrolled to the
 * bottom, so a further pull up may turn to the next page.
 */
public class MallScrollView extends ScrollView implements IScrollView {

    public MallScrollView(Context context) {
        super(context);
    }

    public MallScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isBottom() {
        if (getChildCount() == 0) {
            return true;
        }
        View child = getChildAt(0);
        return getScrollY() + getHeight() - getPaddingBottom() >= child.getBottom();
    }
}
