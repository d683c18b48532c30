/*
 * Plots a list of blood-sugar records as a time-series chart. setRcdData stores the records and
 * widens the value range so the 4.4, 7.0 and 10.0 reference levels stay in view, then queues
 * calculateInBackground. That calculation turns the view size and date mode into pixel scales,
 * axis-label positions and reference-line positions. onMeasure starts the same calculation once
 * the view first has a height, and onDraw renders the baseline, labels, dashed reference lines and
 * connected reading points from these shared fields. Scale fields are written off the UI thread
 * and read in onDraw, and the redraw is requested through postInvalidate.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EView;

@EView
public class BloodSugarChartView extends View {
    @App
    WApplication                          mApplication;

    /**
     * Date-range modes for setRcdData; each one sets how many days the x axis spans: 1, 3 or 30.
     */
    public static final int               TODAY             = 0;
    public static final int               BEFORE3DAYS       = 1;
    public static final int               BEFORE30DAYS      = 2;

    private Paint                         mPaint;
    private Paint                         mPaintDash;
    private Paint                         mPaintLine;
    /**
     * Axis labels mapped to their x pixel, keyed by hour (Integer) in TODAY mode and by an "MM-dd"
     * string otherwise. The map is cleared before each fill, so one fill never mixes key types in
     * the sorted map.
     */
    private ConcurrentSkipListMap<Object, Float> mLabelXPoint      = new ConcurrentSkipListMap<Object, Float>();
    /**
     * Y pixels of the reference lines in ascending value order. The field is replaced by a whole
     * new list, so onDraw never sees one half built.
     */
    private volatile List<Float>          mLabelYPoint      = new ArrayList<Float>();
    private List<Rcd>                     mRcds;

    /**
     * Reference levels. mMaxY and mMinY start at the outer two and move past them only when a
     * reading falls outside.
     */
    private float                         mMaxWarningBeforeMealValue = 7.0f;
    private float                         mMaxWarningAfterMealValue  = 10.0f;
    private float                         mMinWarningValue           = 4.4f;
    private float                         mMaxY             = mMaxWarningAfterMealValue;
    private float                         mMinY             = mMinWarningValue;
    private int                           mCurrentDateType;

    private int                           mFullWidth;
    private int                           mContentWidth;
    private int                           mContentHeight;
    private int                           mFullHeight;
    private int                           mLabelTopHeight;
    private int                           mLabelBottomHeight;
    /**
     * Pixels per minute along x and pixels per 0.1 unit along y, both set by
     * calculateInBackground.
     */
    private float                         mGapWidth         = 0;
    private float                         mGapHeight        = 0;
    /**
     * Epoch millis of midnight on the first day shown; a reading's x is the number of minutes
     * since this instant.
     */
    private long                          mStartTime        = 0;
    private int                           mTextSize;
    private int                           mCircleStrokeWidth;
    private int                           mOutCircleStrokeWidth;

    /**
     * Set on the first measurement with a positive height, so onMeasure starts the calculation
     * only once.
     */
    private boolean                       isMeasured        = false;

    public BloodSugarChartView(Context context) {
        super(context);
    }

    public BloodSugarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after mApplication is injected and builds the paints and pixel sizes from dimension
     * resources.
     */
    @AfterInject
    void initData() {
        mLabelTopHeight = mLabelBottomHeight = getResources().getDimensionPixelSize(R.dimen.size_dp_30);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaintDash = new Paint();
        mPaintDash.setAntiAlias(true);
        mPaintDash.setStyle(Paint.Style.STROKE);
        mPaintDash.setStrokeWidth(1);
        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.size_dp_1));
        mPaintLine.setColor(0xffd2d0d0);
        float dip = getResources().getDimensionPixelSize(R.dimen.size_dp_4);
        // Dashes and gaps are equal at 4dp, with the pattern started half a dash in.
        PathEffect effects = new DashPathEffect(new float[] { dip, dip, dip, dip }, dip / 2);
        mPaintDash.setPathEffect(effects);
        mCircleStrokeWidth = getResources().getDimensionPixelSize(R.dimen.size_dp_4);
        // The halo radius is 3dp larger than the inner dot radius.
        mOutCircleStrokeWidth = getResources().getDimensionPixelSize(R.dimen.size_dp_3) + mCircleStrokeWidth;
        mTextSize = getResources().getDimensionPixelSize(R.dimen.size_sp_15);
    }

    /**
     * The list must be non-null because the loop walks it; an empty list leaves the previous range
     * in place. Example: readings 3.9 and 12.5 give mMinY 3.9 and mMaxY 12.5, while readings 5.0
     * and 8.0 keep 4.4 and 10.0.
     */
    public void setRcdData(int type, List<Rcd> rcd) {
        mCurrentDateType = type;
        mRcds = rcd;
        List<Float> data = new ArrayList<Float>();
        for (Rcd r : mRcds) {
            data.add(Float.parseFloat(r.getContent(BloodSugarContent.class).bldsugar_value));
        }
        if (data.size() > 0) {
            float max = Collections.max(data);
            float min = Collections.min(data);
            mMaxY = max > mMaxWarningAfterMealValue ? max : mMaxWarningAfterMealValue;
            mMinY = min < mMinWarningValue ? min : mMinWarningValue;
        }
        calculateInBackground();
    }

    /**
     * Called from onMeasure; the lock covers only the queuing of the task.
     */
    synchronized void calculate() {
        calculateInBackground();
    }

    /**
     * The serial id runs the task on a background thread, one queued call after another, so two
     * recalculations never overlap.
     */
    @Background(serial = "bloodSugarChartView")
    void calculateInBackground() {
        mLabelXPoint.clear();
        List<Float> labelYPoint = new ArrayList<Float>();
        // Number of days spanned; an unknown mode falls back to one day.
        int size = 1;
        switch (mCurrentDateType) {
            case TODAY:
                size = 1;
                break;
            case BEFORE3DAYS:
                size = 3;
                break;
            case BEFORE30DAYS:
                size = 30;
                break;
        }
        // The extra 0.1 gives the top value its own step. Example: a range of 4.4 to 10.0 gives
        // delta 5.7, or 57 steps, so a 570 px content height yields 10 px per step. A 1440 px
        // content width in TODAY mode yields 1 px per minute.
        float delta = mMaxY - mMinY + 0.1f;
        mGapWidth = mContentWidth * 1.0f / (size * 24 * 60);
        mGapHeight = mContentHeight / (delta / 0.1f);
        // Midnight today minus size-1 days, e.g. midnight two days ago for BEFORE3DAYS.
        mStartTime = mApplication.getCurrentDateTime().withTime(0, 0, 0, 0).getMillis() - (size - 1) * 24L * 60 * 60 * 1000;

        switch (mCurrentDateType) {
            case TODAY:
                // Hour labels 4, 8, 12, 16 and 20; x = left offset + hours * 60 minutes * px per minute.
                for (int i = 1; i < 6; i++) {
                    mLabelXPoint.put((i * 4), mLabelBottomHeight + mGapWidth * i * 4 * 60);
                }
                break;
            case BEFORE3DAYS:
                // Today and the two days before it, one day of minutes apart, starting at x 0.
                for (int i = 0; i < 3; i++) {
                    mLabelXPoint.put(mApplication.getCurrentDateTime().minusDays((2 - i)).toString("MM-dd"), mGapWidth * i * 24 * 60);
                }
                break;
            case BEFORE30DAYS:
                // Six labels from 30 days ago up to today, 6 days apart, each placed 6 days of
                // minutes further right.
                for (int i = 0; i <= 5; i++) {
                    mLabelXPoint.put(mApplication.getCurrentDateTime().minusDays((5 - i) * 6).toString("MM-dd"), mGapWidth * i * 6 * 24 * 60);
                }
                break;
        }

        // y轴偏移
        for (float deviation = 0; deviation <= delta; deviation += 0.1) {
            // Rounding to one decimal absorbs the float error that builds up in deviation, so the
            // exact equality test below can still hit the levels. Example: with mMinY 4.4, the 7.0
            // level is 26 steps up, at fullHeight - top - 26 * mGapHeight.
            float y = Float.parseFloat(String.format(Locale.US, "%.1f", mMinY + deviation));
            // The scan rises from mMinY (at most 4.4) towards mMaxY (at least 10.0), so any
            // matches are added in the order 4.4, 7.0, 10.0, which onDraw relies on.
            if (y == mMinWarningValue || y == mMaxWarningBeforeMealValue || y == mMaxWarningAfterMealValue) {
                labelYPoint.add(mFullHeight - mLabelTopHeight - ((y - mMinY) / 0.1f) * mGapHeight);
            }
        }

        // Publishes the finished list through the volatile field, then requests a redraw from this
        // background thread.
        mLabelYPoint = labelYPoint;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(getResources().getColor(R.color.gray));
        mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.size_dp_1));

        // Baseline along the bottom of the plotting area, from the left label band to the right
        // edge.
        canvas.drawLine(mLabelTopHeight, (mContentHeight + mLabelBottomHeight), mFullWidth, (mContentHeight + mLabelBottomHeight), mPaint);

        mPaint.setColor(getResources().getColor(R.color.c_aaa));
        mPaint.setTextSize(mTextSize);
        for (Map.Entry<Object, Float> entry : mLabelXPoint.entrySet()) {
            String key = entry.getKey().toString();
            if (mCurrentDateType == TODAY) {
                // TODAY labels read e.g. "4:00" at the x stored for hour 4.
                canvas.drawText(new StringBuilder(entry.getKey().toString()).append(":00").toString(), entry.getValue(), mFullHeight - 5, mPaint);
            } else if (mCurrentDateType == BEFORE3DAYS) {
                Rect rect = new Rect();
                mPaint.getTextBounds(key, 0, key.length(), rect);
                int labelWidth = rect.width();
                // Centres each date in an equal share of the view width; the integer division of
                // the width truncates first.
                float gap = (getWidth() / mLabelXPoint.size() - labelWidth) / 2;
                canvas.drawText(key, entry.getValue() + gap, mFullHeight - 5, mPaint);
            } else if (mCurrentDateType == BEFORE30DAYS) {
                float x = entry.getValue();
                // The label for 30 days ago sits at x 0 and is pushed right past the left label
                // band. Today's label is right-aligned 10 px from the edge so it stays inside the
                // view.
                if (entry.getValue() == 0) {
                    x = x + mLabelTopHeight;
                } else if (key.equals(mApplication.getCurrentDateTime().toString("MM-dd"))) {
                    Rect rect = new Rect();
                    mPaint.getTextBounds(key, 0, key.length(), rect);
                    int labelWidth = rect.width();
                    x = getWidth() - labelWidth - 10;
                }

                canvas.drawText(key, x, mFullHeight - 5, mPaint);
            }
        }


        float y = 0;
        // Local copy of the reference so a swap by the background task during drawing does not
        // change what is iterated.
        List<Float> labelYPoint = mLabelYPoint;
        for (int i = 0; i < labelYPoint.size(); i++) {
            // The index picks the colour and the printed value, following the ascending order
            // built in calculateInBackground. The lower level has its own colour and the two upper
            // levels share one.
            switch (i) {
                case 0:
                    mPaint.setColor(0xfff14422);
                    mPaintDash.setColor(0xfff14422);
                    y = mMinWarningValue;
                    break;
                case 1:
                    mPaint.setColor(0xfffc980a);
                    mPaintDash.setColor(0xfffc980a);
                    y = mMaxWarningBeforeMealValue;
                    break;
                case 2:
                    mPaint.setColor(0xfffc980a);
                    mPaintDash.setColor(0xfffc980a);
                    y = mMaxWarningAfterMealValue;
                    break;
            }
            // The value text sits at the left edge, nudged down by a quarter of the label band to
            // line up with its dashed line.
            canvas.drawText(y + "", 0, labelYPoint.get(i) + mLabelBottomHeight / 4, mPaint);
            Path mPath = new Path();
            mPath.moveTo(mLabelBottomHeight, labelYPoint.get(i));
            mPath.lineTo(mFullWidth, labelYPoint.get(i));
            canvas.drawPath(mPath, mPaintDash);
        }


        mPaint.setStrokeWidth(mCircleStrokeWidth);
        Rcd preRcd = null;
        if (!CommonUtility.Utility.isNull(mRcds)) {
            int size = mRcds.size();
            for (int i = 0; i < size; i++) {
                Rcd r = mRcds.get(i);
                BloodSugarContent contentCurrent = r.getContent(BloodSugarContent.class);
                // X is minutes since mStartTime, after truncating to whole seconds, times px per
                // minute, plus the left band. In the y line, multiplying by 10 equals dividing by
                // the 0.1 step. Example: 06:00 in TODAY mode at 1 px per minute lands 360 px right
                // of the band. A value of 7.0 with mMinY 4.4 at 10 px per step lands 260 px above
                // the bottom band.
                float cuCoordinateX = mLabelBottomHeight + (float) ((Long.parseLong(r.getAction_time()) - mStartTime) / 1000 * 1000) * 1.0f / 60000.0f * mGapWidth;
                float cuCoordinateY = mFullHeight - mLabelBottomHeight - ((Float.parseFloat(contentCurrent.bldsugar_value) - mMinY) * 10 * mGapHeight);

                if (!CommonUtility.Utility.isNull(preRcd)) {
                    BloodSugarContent contentPreview = preRcd.getContent(BloodSugarContent.class);

                    float preCoordinateX = mLabelBottomHeight + (float) ((Long.parseLong(preRcd.getAction_time()) - mStartTime) / 1000 * 1000) * 1.0f / 60000.0f * mGapWidth;
                    float preCoordinateY = mFullHeight - mLabelBottomHeight - ((Float.parseFloat(contentPreview.bldsugar_value) - mMinY) * 10 * mGapHeight);

                    // Each segment is drawn before the circle at its start point, so the circles
                    // sit on top of the line.
                    canvas.drawLine(preCoordinateX, preCoordinateY, cuCoordinateX, cuCoordinateY, mPaintLine);

                    drawCircle(canvas, contentPreview, preCoordinateX, preCoordinateY);
                }

                // The last point has no segment after it, so its circle is drawn here; a single
                // record gets only this circle.
                if (i == size - 1) {
                    drawCircle(canvas, contentCurrent, cuCoordinateX, cuCoordinateY);
                }

                preRcd = r;
            }
        }
    }

    void drawCircle(Canvas canvas, BloodSugarContent content, float cx, float cy) {
        // Draws a translucent halo (alpha 120 of the value colour) first, then the solid dot over
        // it.
        int color = content.getValueColor(getContext());
        int tranColor =  Color.argb(120, Color.red(color), Color.green(color), Color.blue(color));
        mPaint.setColor(tranColor);
        canvas.drawCircle(cx, cy, mOutCircleStrokeWidth, mPaint);
        mPaint.setColor(color);
        canvas.drawCircle(cx, cy, mCircleStrokeWidth, mPaint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight report the last laid-out size, which is 0 before the first
        // layout, so the calculation waits for a positive height.
        mFullWidth = getWidth();
        mFullHeight = getHeight();
        // The plot area leaves out a label band at the top, one at the bottom and one at the left.
        mContentHeight = mFullHeight - mLabelBottomHeight - mLabelTopHeight;
        mContentWidth = mFullWidth - mLabelTopHeight;
        if (mFullHeight > 0 && !isMeasured) {
            isMeasured = true;
            calculate();
        }
    }

}
