package com.evdetec.patient.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.joda.time.DateTime;

/**
 * A clock face for picking an hour or a minute. As the hour picker (the default) it shows 1 to
 * 12 and has two modes, morning (1) and afternoon (2), switched by switchMode; as the minute
 * picker it shows 0 to 55 in fives and picks any minute. Dragging over the face moves the hand and
 * reports the value under it; lifting the finger reports it once more with autoFocus set, so the
 * caller may go on to the next picker. The hour picker reports 1 to 12 and the minute picker 0 to
 * 60 (a hand at the top after 59).
 */
public class CircleView extends View {

    /** Picker index of the hour picker, as reported to the listener. */
    public static final int HOUR_INDEX = 3;
    /** Picker index of the minute picker. */
    public static final int MINUTE_INDEX = 4;

    public static final int MODE_AM = 1;
    public static final int MODE_PM = 2;

    private static final int COLOR_FACE = 0xFFF2F2F2;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_HAND = 0xFF00C27E;
    private static final int COLOR_SELECTED_TEXT = 0xFFFFFFFF;

    private int mCurrentItemShowing = HOUR_INDEX;
    private int mMode;
    private int mHour;
    private int mMinute;
    private OnValueSelectedListener mOnValueSelectedListener;

    private final Paint mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DateTime now = DateTime.now();
        mMode = now.getHourOfDay() >= 12 ? MODE_PM : MODE_AM;
        mHour = now.getHourOfDay() % 12 == 0 ? 12 : now.getHourOfDay() % 12;
        mMinute = now.getMinuteOfHour();

        float density = getResources().getDisplayMetrics().density;
        mFacePaint.setColor(COLOR_FACE);
        mHandPaint.setColor(COLOR_HAND);
        mHandPaint.setStrokeWidth(2 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        mOnValueSelectedListener = listener;
    }

    /**
     * Makes this the hour picker (HOUR_INDEX) or the minute picker (MINUTE_INDEX).
     */
    public void setCurrentItemShowing(int index) {
        mCurrentItemShowing = index;
        invalidate();
    }

    /** MODE_AM or MODE_PM. */
    public int getCurrentModeInt() {
        return mMode;
    }

    /** Switches between morning and afternoon. */
    public void switchMode() {
        mMode = mMode == MODE_AM ? MODE_PM : MODE_AM;
        invalidate();
    }

    private boolean isHourPicker() {
        return mCurrentItemShowing != MINUTE_INDEX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /** Angle of a position of the face, in radians clockwise from 12 o'clock. */
    private static double angleOf(int position, int positions) {
        return 2 * Math.PI * position / positions;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return action == MotionEvent.ACTION_CANCEL;
        }
        double dx = event.getX() - centerX();
        double dy = event.getY() - centerY();
        // Clockwise from 12 o'clock, 0 to 2π.
        double angle = Math.atan2(dx, -dy);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        int value;
        if (isHourPicker()) {
            value = (int) Math.round(angle / (2 * Math.PI) * 12);
            if (value == 0) {
                value = 12;
            }
            mHour = value;
        } else {
            value = (int) Math.round(angle / (2 * Math.PI) * 60);
            mMinute = value % 60;
        }
        invalidate();
        if (mOnValueSelectedListener != null) {
            mOnValueSelectedListener.onValueSelected(mCurrentItemShowing, value, action == MotionEvent.ACTION_UP);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float radius = radius();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mFacePaint);

        // Labels sit on a ring inside the face; the hand ends in a disc on the chosen label.
        float labelRadius = radius * 0.8f;
        float discRadius = radius * 0.14f;
        double handAngle = isHourPicker() ? angleOf(mHour % 12, 12) : angleOf(mMinute, 60);
        float handX = (float) (cx + labelRadius * Math.sin(handAngle));
        float handY = (float) (cy - labelRadius * Math.cos(handAngle));
        canvas.drawLine(cx, cy, handX, handY, mHandPaint);
        canvas.drawCircle(cx, cy, discRadius * 0.3f, mHandPaint);
        canvas.drawCircle(handX, handY, discRadius, mHandPaint);

        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < 12; i++) {
            int label = isHourPicker() ? (i == 0 ? 12 : i) : i * 5;
            double angle = angleOf(i, 12);
            float x = (float) (cx + labelRadius * Math.sin(angle));
            float y = (float) (cy - labelRadius * Math.cos(angle));
            boolean selected = isHourPicker() ? label == mHour : label == mMinute;
            mTextPaint.setColor(selected ? COLOR_SELECTED_TEXT : COLOR_TEXT);
            canvas.drawText(isHourPicker() ? String.valueOf(label) : String.format("%02d", label), x, y - textOffset, mTextPaint);
        }

        if (isHourPicker()) {
            mTextPaint.setColor(COLOR_TEXT);
            canvas.drawText(mMode == MODE_PM ? "下午" : "上午", cx, cy + radius * 0.35f - textOffset, mTextPaint);
        }
    }

    /**
     * Told of the value under the hand: pickerIndex is HOUR_INDEX or MINUTE_INDEX, autoFocus is
     * set when the finger lifted.
     */
    public interface OnValueSelectedListener {
        void onValueSelected(int pickerIndex, int value, boolean autoFocus);
    }
}
