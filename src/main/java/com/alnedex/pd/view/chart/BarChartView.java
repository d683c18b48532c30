package com.alnedex.pd.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weltenia.charts.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain bar chart: one bar per entry, left to right in the order given, rising from the axis
 * minimum to the entry's y on a fixed value axis, with a dashed line at the qualified value and
 * the x labels under the bars. The marked bar (the last one at or above the minimum marker value,
 * or the one last tapped) has its value text drawn above it. Without entries the chart shows its
 * no-data text.
 */
public class BarChartView extends View {

    private static final int COLOR_BAR = 0xFF00C27E;
    private static final int COLOR_BAR_MARKED = 0xFF008F5D;
    private static final int COLOR_AXIS = 0xFFE5E5E5;
    private static final int COLOR_LIMIT = 0xFFFF9800;
    private static final int COLOR_TEXT = 0xFF999999;
    private static final int COLOR_MARKER = 0xFF333333;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private final List<BarEntry> mEntries = new ArrayList<BarEntry>();
    private final List<String> mXLabels = new ArrayList<String>();
    private final List<String> mMarkerTexts = new ArrayList<String>();
    private String mNoDataText = "";
    private float mMinMarkerValue;
    private float mAxisMin = 0;
    private float mAxisMax = 100;
    private float mLimitValue = Float.NaN;
    private int mMarkedIndex = -1;

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mBarPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(mDensity);
        mTextPaint.setTextSize(11 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The text shown while the chart has no entries. */
    public void setNoDataTextDescription(String text) {
        mNoDataText = text;
        invalidate();
    }

    /** Bars below this value are never marked on their own (a tap still marks them). */
    public void setMinMarkerValue(float minMarkerValue) {
        mMinMarkerValue = minMarkerValue;
    }

    /** The value axis runs from min (the bars' foot) to max (the top of the chart). */
    public void setAxisRange(float min, float max) {
        mAxisMin = min;
        mAxisMax = max;
        invalidate();
    }

    /** Draws a dashed line at value (e.g. the qualified step count). */
    public void setLimitValue(float value) {
        mLimitValue = value;
        invalidate();
    }

    /**
     * Shows entries as bars; xLabels and markerTexts (either may be null) hold, by the same
     * index, the text under each bar and the text shown above it when marked (default: its y).
     */
    public void setData(List<BarEntry> entries, List<String> xLabels, List<String> markerTexts) {
        mEntries.clear();
        mXLabels.clear();
        mMarkerTexts.clear();
        mEntries.addAll(entries);
        if (xLabels != null) {
            mXLabels.addAll(xLabels);
        }
        if (markerTexts != null) {
            mMarkerTexts.addAll(markerTexts);
        }
        mMarkedIndex = -1;
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            if (mEntries.get(i).getY() > 0 && mEntries.get(i).getY() >= mMinMarkerValue) {
                mMarkedIndex = i;
                break;
            }
        }
        invalidate();
    }

    /** The index of the marked bar, -1 for none. */
    public int getMarkedIndex() {
        return mMarkedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float textHeight = mTextPaint.getTextSize();
        float top = getPaddingTop() + textHeight * 2;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 2;

        mLinePaint.setPathEffect(null);
        mLinePaint.setColor(COLOR_AXIS);
        canvas.drawLine(left, bottom, right, bottom, mLinePaint);

        if (mEntries.isEmpty()) {
            mTextPaint.setColor(COLOR_TEXT);
            canvas.drawText(mNoDataText, (left + right) / 2, (top + bottom) / 2, mTextPaint);
            return;
        }

        if (!Float.isNaN(mLimitValue)) {
            float y = valueToY(mLimitValue, top, bottom);
            mLinePaint.setColor(COLOR_LIMIT);
            mLinePaint.setPathEffect(new DashPathEffect(new float[]{4 * mDensity, 4 * mDensity}, 0));
            canvas.drawLine(left, y, right, y, mLinePaint);
            mLinePaint.setPathEffect(null);
        }

        float slot = (right - left) / mEntries.size();
        float barWidth = slot * 0.6f;
        int labelStep = Math.max(1, (int) Math.ceil(mEntries.size() / 6f));
        for (int i = 0; i < mEntries.size(); i++) {
            BarEntry entry = mEntries.get(i);
            float cx = left + slot * (i + 0.5f);
            if (entry.getY() > mAxisMin) {
                mBarPaint.setColor(i == mMarkedIndex ? COLOR_BAR_MARKED : COLOR_BAR);
                canvas.drawRect(cx - barWidth / 2, valueToY(entry.getY(), top, bottom), cx + barWidth / 2, bottom, mBarPaint);
            }
            if (i < mXLabels.size() && i % labelStep == 0) {
                mTextPaint.setColor(COLOR_TEXT);
                canvas.drawText(mXLabels.get(i), cx, bottom + textHeight * 1.5f, mTextPaint);
            }
        }

        if (mMarkedIndex >= 0 && mMarkedIndex < mEntries.size()) {
            BarEntry entry = mEntries.get(mMarkedIndex);
            String text = mMarkedIndex < mMarkerTexts.size() ? mMarkerTexts.get(mMarkedIndex) : String.valueOf(entry.getY());
            mTextPaint.setColor(COLOR_MARKER);
            canvas.drawText(text, left + slot * (mMarkedIndex + 0.5f), valueToY(entry.getY(), top, bottom) - textHeight / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEntries.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mEntries.size();
            int index = (int) ((event.getX() - getPaddingLeft()) / slot);
            mMarkedIndex = Math.max(0, Math.min(mEntries.size() - 1, index));
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private float valueToY(float value, float top, float bottom) {
        float clamped = Math.max(mAxisMin, Math.min(mAxisMax, value));
        return bottom - (clamped - mAxisMin) / (mAxisMax - mAxisMin) * (bottom - top);
    }
}
