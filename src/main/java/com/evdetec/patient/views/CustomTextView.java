package com.evdetec.patient.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line notice that scrolls from right to left without end: it enters at the right edge of
 * the given width, leaves at the left and enters again. Set the text, give the width with
 * initData, then startScroll.
 */
public class CustomTextView extends TextView {

    /** Pixels moved per frame. */
    private static final float STEP = 2f;

    private float mViewWidth;
    private float mTextWidth;
    /** Left edge of the text, relative to the view. */
    private float mTextX;
    private boolean mScrolling;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Scrolls over the width of the screen. */
    public void initData(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        initData(metrics.widthPixels);
    }

    /** Scrolls over the given width; the text starts at its right edge. */
    public void initData(int width) {
        mViewWidth = width;
        mTextWidth = getPaint().measureText(getText().toString());
        mTextX = mViewWidth;
    }

    public void startScroll() {
        mScrolling = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float baseline = (getHeight() - paint.descent() - paint.ascent()) / 2f;
        canvas.drawText(getText().toString(), getPaddingLeft() + mTextX, baseline, paint);
        if (mScrolling) {
            mTextX -= STEP;
            if (mTextX < -mTextWidth) {
                mTextX = mViewWidth;
            }
            postInvalidateOnAnimation();
        }
    }
}
