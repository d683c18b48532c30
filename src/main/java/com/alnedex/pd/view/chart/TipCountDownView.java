package com.alnedex.pd.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The two-hour reminder's dial: a grey ring, and while the countdown runs an arc in the theme
 * colour for the part of the two hours still left, shrinking clockwise from the top.
 */
public class TipCountDownView extends View {

    /** The whole countdown: two hours. */
    public static final long TOTAL_TIME = 2 * 60 * 60 * 1000L;

    private static final int COLOR_RING = 0xFFE5E5E5;
    private static final int COLOR_ARC = 0xFF00C27E;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mIsRun;
    private long mRemainingTime = TOTAL_TIME;

    public TipCountDownView(Context context) {
        this(context, null);
    }

    public TipCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Whether the countdown runs; stopped, the dial shows the empty ring. */
    public void setIsRun(boolean isRun) {
        mIsRun = isRun;
        invalidate();
    }

    /** The time left, in milliseconds, out of the two hours. */
    public void setRemainingTime(long remainingTime) {
        mRemainingTime = Math.max(0, Math.min(TOTAL_TIME, remainingTime));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mOval.set(left + inset, top + inset, left + size - inset, top + size - inset);

        mPaint.setColor(COLOR_RING);
        canvas.drawOval(mOval, mPaint);
        if (mIsRun) {
            mPaint.setColor(COLOR_ARC);
            float sweep = 360f * mRemainingTime / TOTAL_TIME;
            canvas.drawArc(mOval, -90 + (360 - sweep), sweep, false, mPaint);
        }
    }
}
