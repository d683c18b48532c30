/*
 * Draws a step-count gauge as a 270° arc that opens at the bottom. It has a track arc in the
 * centre colour, a fill arc whose sweep follows the step count, and 91 tick marks just outside the
 * arc. update stores the count and starts BarAnimation, whose frames turn the count into
 * mSweepAnglePer and request a redraw. onDraw then paints both arcs, and drawScale colours each
 * tick by comparing its angle with that sweep. onMeasure must run before drawing, because it sets
 * the arc bounds and stroke width that drawScale also uses.
 */
package com.alnedex.py.record.sport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alnedex.py.R;

public class AdvancedCircleBar extends View {
    private float mCircleStrokeWidth;
    private int mTotalAngle = 270, mStartAngle = -225;
    private Paint mColorWheelPaint;//绘制的画笔
    private Paint mColorWheelPaintCentre;
    private RectF mColorWheelRectangle = new RectF();//范围
    private BarAnimation anim;
    private Context mContext;
    private int mStepNumberMax = 7000;
    private int mStepNumber;
    /**
     * Sweep of the fill arc in degrees, up to mTotalAngle; it is written by BarAnimation and read
     * by onDraw and drawScale.
     */
    private float mSweepAnglePer;

    private Paint mScaleBoldLinePaint;//刻度画笔
    private Paint mScaleFineLinePaint;//细线画笔
    /**
     * Tick length in pixels, and also the margin kept outside the arc for the ticks; init replaces
     * the initial 30 with a dimension resource.
     */
    private int mMaxScaleLength = 30;

    public AdvancedCircleBar(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public AdvancedCircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    /**
     * 初始化时调用 获得自定义属性,画笔
     *
     * @param attrs
     * @param defStyle
     */
    public AdvancedCircleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // 获取自定义属性
        TypedArray types = mContext.obtainStyledAttributes(attrs,
                R.styleable.CircleBar, 0, 0);
        // attrs is null from the one-argument constructor, and then the defaults apply: an opaque
        // white fill and, below, a half-transparent white track. types is recycled only after both
        // colours are read.
        int fillColor = types.getColor(R.styleable.CircleBar_fill_color, 0xffffffff);

        mMaxScaleLength = getResources().getDimensionPixelSize(R.dimen.size_dp_17);

        mColorWheelPaint = new Paint();
        mColorWheelPaint.setColor(fillColor);
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeCap(Paint.Cap.ROUND);
        mColorWheelPaint.setAntiAlias(true);

        int centreColor = types.getColor(
                R.styleable.CircleBar_centre_color, 0x88ffffff);
        types.recycle();
        mColorWheelPaintCentre = new Paint();
        mColorWheelPaintCentre.setColor(centreColor);
        mColorWheelPaintCentre.setStyle(Paint.Style.STROKE);
        mColorWheelPaintCentre.setStrokeCap(Paint.Cap.ROUND);
        mColorWheelPaintCentre.setAntiAlias(true);

        mScaleBoldLinePaint = new Paint() {{
            setColor(Color.WHITE);
            setStyle(Paint.Style.STROKE);
            setAntiAlias(true);
            setStrokeWidth(getResources().getDimension(R.dimen.size_dp_2));
        }};

        mScaleFineLinePaint = new Paint() {{
            setColor(0x88ffffff);
            setStyle(Paint.Style.STROKE);
            setAntiAlias(true);
            setStrokeWidth(getResources().getDimension(R.dimen.size_dp_1));
        }};

        anim = new BarAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mStartAngle  起点角度
        //mTotalAngle 绘制角度

        canvas.drawArc(mColorWheelRectangle, mStartAngle, mTotalAngle, false,
                mColorWheelPaintCentre);
        canvas.drawArc(mColorWheelRectangle, mStartAngle, mSweepAnglePer,
                false, mColorWheelPaint);
        drawScale(canvas);
    }

    private void drawScale(Canvas canvas) {
        canvas.save();

        int startX = getWidth() / 2;
        // Top of the long ticks. In a square view of side min, the arc bounds are min - 2 *
        // (stroke + mMaxScaleLength) tall, so this sum is min and startBoldY is 0: long ticks run
        // from the top edge down to y = mMaxScaleLength.
        int startBoldY = (int) (getHeight() / 2 - (mColorWheelRectangle.height() + mMaxScaleLength * 2 + mCircleStrokeWidth * 2) / 2);
        // Short ticks start lower: for a 34-pixel length, (int) (34 / 2.6) = 13.
        int startFineY = (int) (startBoldY + mMaxScaleLength / 2.6);
        int stopY = mMaxScaleLength;
        int stopX = startX;
        int rotateAngle = 0;

        float angle = 3;
        // Turning by mStartAngle + 90, here -135°, moves the 12 o'clock line to the arc's start
        // angle, so the first long tick marks 0 steps.
        canvas.rotate(mStartAngle + 90, getWidth() / 2, getHeight() / 2);
        canvas.drawLine(startX - mScaleBoldLinePaint.getStrokeWidth() / 2, startBoldY, stopX, stopY, mScaleBoldLinePaint);

        // Ninety 3° turns cover 270°, giving 91 ticks with the first one. The turns add up on the
        // canvas until restore. i * 3 is a multiple of 90 at i = 30, 60 and 90, so those ticks are
        // long.
        for (int i = 1; i <= 90; i++) {
            canvas.rotate(angle, getWidth() / 2, getHeight() / 2);

            if (i * angle % 90 == 0) {
                // rotateAngle is the angle before this step's turn, 3 * (i - 1). Ticks with
                // rotateAngle up to the sweep are white; with a 135° sweep, that is i = 1 to 46.
                if (rotateAngle > mSweepAnglePer) {
                    canvas.drawLine(startX - mScaleFineLinePaint.getStrokeWidth() / 2, startBoldY, stopX, stopY, mScaleFineLinePaint);
                } else {
                    canvas.drawLine(startX - mScaleBoldLinePaint.getStrokeWidth() / 2, startBoldY, stopX, stopY, mScaleBoldLinePaint);
                }
            } else {
                if (rotateAngle > mSweepAnglePer) {
                    canvas.drawLine(startX - mScaleFineLinePaint.getStrokeWidth() / 2, startFineY, stopX, stopY, mScaleFineLinePaint);
                } else {
                    canvas.drawLine(startX - mScaleBoldLinePaint.getStrokeWidth() / 2, startFineY, stopX, stopY, mScaleBoldLinePaint);
                }
            }

            rotateAngle += angle;
        }

        canvas.restore();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The view is made square: the smaller side minus the left and right padding, so 1080 by
        // 1200 with 20-pixel padding gives 1040.
        int min = Math.min(width, height) - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(min, min);

        mCircleStrokeWidth = getResources().getDimensionPixelSize(R.dimen.size_dp_6);
        // The bounds are inset by the stroke width plus the tick length, which leaves an outer
        // ring free for drawScale.
        mColorWheelRectangle.set(mCircleStrokeWidth + mMaxScaleLength, mCircleStrokeWidth + mMaxScaleLength,
                min - mCircleStrokeWidth - mMaxScaleLength, min - mCircleStrokeWidth - mMaxScaleLength);

        mColorWheelPaint.setStrokeWidth(mCircleStrokeWidth);
        mColorWheelPaintCentre.setStrokeWidth(mCircleStrokeWidth);
    }

    /**
     * Animates the sweep toward stepNumber over time milliseconds; with time 0 the final sweep is
     * drawn without growing.
     */
    public void update(int stepNumber, int time) {
        mStepNumber = stepNumber;
        anim.setDuration(time);//animation duration
        startAnimation(anim);
    }


    public class BarAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // The clamp rewrites mStepNumber itself, so the fill stops at 270°.
            if (mStepNumber > mStepNumberMax) {
                mStepNumber = mStepNumberMax;
            }

            if (interpolatedTime < 1.0f) {
                // During the animation the maths is float: 3500 of 7000 steps at interpolatedTime
                // 0.5 gives 1750 * 270 / 7000 = 67.5°.
                mSweepAnglePer = (mStepNumber * interpolatedTime) * mTotalAngle / mStepNumberMax;
            } else {
                // The last frame is int arithmetic and truncates: 100 steps gives 27000 / 7000 =
                // 3°, not 3.86°.
                mSweepAnglePer = (mStepNumber) * mTotalAngle / mStepNumberMax;
            }
            // Any nonzero count shows at least a 2° sliver; 20 steps would otherwise end at 0°.
            if (mStepNumber != 0)
                if (mSweepAnglePer < 2.0f)
                    mSweepAnglePer = 2.0f;
            postInvalidate();
        }
    }

    public void setMaxstepnumber(int maxstepnumber) {
        mStepNumberMax = maxstepnumber;
    }

    public void setColor(int color) {
        mColorWheelPaint.setColor(color);
    }

    public void setAnimationTime(int time) {
        // int arithmetic: 3500 of 7000 steps with time 2000 gives 1000 ms. update replaces this
        // duration with its own time argument.
        anim.setDuration(mStepNumber * time / mStepNumberMax);
    }
}
