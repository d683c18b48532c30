package com.alnedex.pd.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.weltenia.charts.data.Entry;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain line chart over time: x values are times in milliseconds, y values lie on a fixed value
 * axis. The main series is drawn as dots in their own colours joined by a grey line; further series
 * are drawn as lines in one colour each. Dashed lines mark the limit values, dates (or times)
 * label the x axis, and the marked entry has its value drawn above it. Without entries the chart shows its
 * no-data text.
 */
public class LineChartView extends View {

    private static final int COLOR_MAIN_LINE = 0xFFCCCCCC;
    private static final int COLOR_DOT = 0xFF00C27E;
    private static final int COLOR_AXIS = 0xFFE5E5E5;
    private static final int COLOR_LIMIT = 0xFFFF9800;
    private static final int COLOR_TEXT = 0xFF999999;
    private static final int COLOR_MARKER = 0xFF333333;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDensity;

    private final List<Entry> mEntries = new ArrayList<Entry>();
    private final List<Integer> mColors = new ArrayList<Integer>();
    private final List<List<Entry>> mLines = new ArrayList<List<Entry>>();
    private final List<Integer> mLineColors = new ArrayList<Integer>();
    private float[] mLimitValues = new float[0];
    private String mNoDataText = "";
    private float mAxisMin = 0;
    private float mAxisMax = 100;
    private float mMinX = Float.NaN;
    private float mMaxX = Float.NaN;
    private Entry mMarkedEntry;
    private String mXLabelPattern = "MM-dd";

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1.5f * mDensity);
        mDotPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(11 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The text shown while the chart has no entries. */
    public void setNoDataTextDescription(String text) {
        mNoDataText = text;
        invalidate();
    }

    /** The value axis runs from min (bottom) to max (top). */
    public void setAxisRange(float min, float max) {
        mAxisMin = min;
        mAxisMax = max;
        invalidate();
    }

    /** The time span shown, in milliseconds; without it the span of the entries is shown. */
    public void setXRange(float minX, float maxX) {
        mMinX = minX;
        mMaxX = maxX;
        invalidate();
    }

    /** The joda-time pattern of the x axis labels; "MM-dd" unless set. */
    public void setXLabelPattern(String pattern) {
        mXLabelPattern = pattern;
        invalidate();
    }

    /** Draws a dashed line at each value (e.g. the goal limits). */
    public void setLimitValues(float... values) {
        mLimitValues = values;
        invalidate();
    }

    /**
     * The main series: entries in time order, colors (null: all the theme colour) the colour of
     * each entry's dot, by the same index. Removes the extra lines and the mark.
     */
    public void setData(List<Entry> entries, List<Integer> colors) {
        mEntries.clear();
        mColors.clear();
        mLines.clear();
        mLineColors.clear();
        mMarkedEntry = null;
        mEntries.addAll(entries);
        if (colors != null) {
            mColors.addAll(colors);
        }
        invalidate();
    }

    /** Adds a series drawn as a line in color. */
    public void addLine(List<Entry> entries, int color) {
        mLines.add(new ArrayList<Entry>(entries));
        mLineColors.add(color);
        invalidate();
    }

    /** Marks entry: its value is drawn above it. */
    public void setFristMarker(Entry entry) {
        mMarkedEntry = entry;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + 10 * mDensity;
        float right = getWidth() - getPaddingRight() - 10 * mDensity;
        float textHeight = mTextPaint.getTextSize();
        float top = getPaddingTop() + textHeight * 2;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 2;

        mLinePaint.setPathEffect(null);
        mLinePaint.setStrokeWidth(mDensity);
        mLinePaint.setColor(COLOR_AXIS);
        canvas.drawLine(left, bottom, right, bottom, mLinePaint);

        if (mEntries.isEmpty() && mLines.isEmpty()) {
            mTextPaint.setColor(COLOR_TEXT);
            canvas.drawText(mNoDataText, (left + right) / 2, (top + bottom) / 2, mTextPaint);
            return;
        }

        float minX = mMinX;
        float maxX = mMaxX;
        if (Float.isNaN(minX) || Float.isNaN(maxX)) {
            minX = Float.MAX_VALUE;
            maxX = -Float.MAX_VALUE;
            for (Entry entry : allEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
            }
        }
        if (maxX <= minX) {
            maxX = minX + 1;
        }

        mLinePaint.setColor(COLOR_LIMIT);
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{4 * mDensity, 4 * mDensity}, 0));
        for (float limit : mLimitValues) {
            float y = valueToY(limit, top, bottom);
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
        mLinePaint.setPathEffect(null);

        mTextPaint.setColor(COLOR_TEXT);
        for (int i = 0; i <= 4; i++) {
            float x = minX + (maxX - minX) * i / 4;
            canvas.drawText(new DateTime((long) x).toString(mXLabelPattern), xToPixel(x, minX, maxX, left, right), bottom + textHeight * 1.5f, mTextPaint);
        }

        mLinePaint.setStrokeWidth(1.5f * mDensity);
        for (int i = 0; i < mLines.size(); i++) {
            mLinePaint.setColor(mLineColors.get(i));
            drawPolyline(canvas, mLines.get(i), minX, maxX, left, right, top, bottom);
        }
        mLinePaint.setColor(COLOR_MAIN_LINE);
        drawPolyline(canvas, mEntries, minX, maxX, left, right, top, bottom);
        for (int i = 0; i < mEntries.size(); i++) {
            Entry entry = mEntries.get(i);
            mDotPaint.setColor(i < mColors.size() ? mColors.get(i) : COLOR_DOT);
            canvas.drawCircle(xToPixel(entry.getX(), minX, maxX, left, right), valueToY(entry.getY(), top, bottom), 3 * mDensity, mDotPaint);
        }

        if (mMarkedEntry != null) {
            float x = xToPixel(mMarkedEntry.getX(), minX, maxX, left, right);
            float y = valueToY(mMarkedEntry.getY(), top, bottom);
            mDotPaint.setColor(COLOR_MARKER);
            canvas.drawCircle(x, y, 4 * mDensity, mDotPaint);
            mTextPaint.setColor(COLOR_MARKER);
            canvas.drawText(String.valueOf(mMarkedEntry.getY()), x, y - textHeight, mTextPaint);
        }
    }

    private List<Entry> allEntries() {
        List<Entry> all = new ArrayList<Entry>(mEntries);
        for (List<Entry> line : mLines) {
            all.addAll(line);
        }
        return all;
    }

    private void drawPolyline(Canvas canvas, List<Entry> entries, float minX, float maxX, float left, float right, float top, float bottom) {
        if (entries.size() < 2) {
            return;
        }
        mPath.reset();
        for (int i = 0; i < entries.size(); i++) {
            float x = xToPixel(entries.get(i).getX(), minX, maxX, left, right);
            float y = valueToY(entries.get(i).getY(), top, bottom);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mLinePaint);
    }

    private float xToPixel(float x, float minX, float maxX, float left, float right) {
        return left + (x - minX) / (maxX - minX) * (right - left);
    }

    private float valueToY(float value, float top, float bottom) {
        float clamped = Math.max(mAxisMin, Math.min(mAxisMax, value));
        return bottom - (clamped - mAxisMin) / (mAxisMax - mAxisMin) * (bottom - top);
    }
}
