/*
 * Plots integer percentages stored by initData, spaced evenly from left to right, each mapped by
 * rateToY onto the band between label room at the top and dot room at the bottom. A path joins the
 * points, then a dot and label go on each. One line paint serves both the base line and the trend,
 * so its colour and width are set again before each use.
 */
package com.alnedex.pd.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The home card's trend of weekly rates (0 to 100 percent), oldest week on the left: the rates
 * joined by a line in the given colour, a dot and its percentage at each week, on a light base
 * line.
 */
public class BloodSugarTrendChartLineView extends View {

    private static final int COLOR_BASE = 0xFFE5E5E5;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDensity;
    private final List<Integer> mRates = new ArrayList<Integer>();
    private int mColor = 0xFF00C27E;

    public BloodSugarTrendChartLineView(Context context) {
        this(context, null);
    }

    public BloodSugarTrendChartLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BloodSugarTrendChartLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * mDensity);
        mDotPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(10 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** rates: the weekly rates in percent, oldest first; color: the line's colour. */
    public void initData(List<Integer> rates, int color) {
        // The rates are copied into this view's own list, so structural changes to the caller's
        // list are not drawn until initData runs again.
        mRates.clear();
        mRates.addAll(rates);
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textHeight = mTextPaint.getTextSize();
        float radius = 3 * mDensity;
        // The 12 dp insets leave room for the outer dots and their centred labels.
        float left = getPaddingLeft() + 12 * mDensity;
        float right = getWidth() - getPaddingRight() - 12 * mDensity;
        // Two text heights above keep a 100% label inside the view; two dot radii below keep a 0%
        // dot clear of the padding.
        float top = getPaddingTop() + textHeight * 2;
        float bottom = getHeight() - getPaddingBottom() - radius * 2;

        mLinePaint.setColor(COLOR_BASE);
        mLinePaint.setStrokeWidth(mDensity);
        canvas.drawLine(left, bottom, right, bottom, mLinePaint);
        if (mRates.isEmpty()) {
            return;
        }

        // With one rate, size - 1 is zero, so there is no step and the point is centred; e.g.
        // three rates over 200 px give a step of 100.
        float step = mRates.size() > 1 ? (right - left) / (mRates.size() - 1) : 0;
        mPath.reset();
        for (int i = 0; i < mRates.size(); i++) {
            float x = mRates.size() > 1 ? left + step * i : (left + right) / 2;
            float y = rateToY(mRates.get(i), top, bottom);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        mLinePaint.setColor(mColor);
        mLinePaint.setStrokeWidth(2 * mDensity);
        // The path is drawn before the dots so the dots cover its joints.
        canvas.drawPath(mPath, mLinePaint);

        mDotPaint.setColor(mColor);
        mTextPaint.setColor(mColor);
        for (int i = 0; i < mRates.size(); i++) {
            float x = mRates.size() > 1 ? left + step * i : (left + right) / 2;
            float y = rateToY(mRates.get(i), top, bottom);
            canvas.drawCircle(x, y, radius, mDotPaint);
            canvas.drawText(mRates.get(i) + "%", x, y - textHeight * 0.8f, mTextPaint);
        }
    }

    private float rateToY(int rate, float top, float bottom) {
        // Rates outside 0..100 are clamped; e.g. with top 20 and bottom 120, a rate of 40 gives
        // 120 - 0.4 * 100 = 80, and 150 gives 20.
        float clamped = Math.max(0, Math.min(100, rate));
        return bottom - clamped / 100f * (bottom - top);
    }
}
