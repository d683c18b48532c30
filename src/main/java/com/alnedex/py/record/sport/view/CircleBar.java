/*
 * Draws a 270° progress arc that opens at the bottom, over a full-length track arc, with no tick
 * marks. update stores a step count and starts BarAnimation, whose frames turn it into
 * mSweepAnglePer and request a redraw. onDraw paints the track and then the fill from the same
 * start angle. onMeasure must run first because it sets the stroke widths and the arc bounds.
 */
package com.alnedex.py.record.sport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alnedex.py.R;

public class CircleBar extends View {
    private float mCircleStrokeWidth;
    private int mTotalAngle = 270, mStartAngle = -225;
    private Paint mColorWheelPaint;//绘制的画笔
    private Paint mColorWheelPaintCentre;
    private RectF mColorWheelRectangle = new RectF();//范围
    private BarAnimation anim;
    private Context mContext;
    private int mStepNumberMax = 7000;
    private int mStepNumber;
    private float mSweepAnglePer;

    public CircleBar(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public CircleBar(Context context, AttributeSet attrs) {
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
    public CircleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        // 获取自定义属性
        TypedArray types = mContext.obtainStyledAttributes(attrs,
                R.styleable.CircleBar, 0, 0);
        // Without attrs, the fill uses the normal_green colour resource and, below, the track is
        // light grey 0xffeeeeee; types is recycled only after both colours are read.
        int fillColor = types.getColor(
                R.styleable.CircleBar_fill_color,
                mContext.getResources().getColor(R.color.normal_green));

        mColorWheelPaint = new Paint();
        mColorWheelPaint.setColor(fillColor);
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeCap(Paint.Cap.ROUND);
        mColorWheelPaint.setAntiAlias(true);

        int centreColor = types.getColor(
                R.styleable.CircleBar_centre_color, 0xffeeeeee);
        types.recycle();
        mColorWheelPaintCentre = new Paint();
        mColorWheelPaintCentre.setColor(centreColor);
        mColorWheelPaintCentre.setStyle(Paint.Style.STROKE);
        mColorWheelPaintCentre.setStrokeCap(Paint.Cap.ROUND);
        mColorWheelPaintCentre.setAntiAlias(true);

        anim = new BarAnimation();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mStartAngle  起点角度
        //mTotalAngle 绘制角度

        canvas.drawArc(mColorWheelRectangle, mStartAngle, mTotalAngle, false,
                mColorWheelPaintCentre);
        // Drawn second so the fill covers the track.
        canvas.drawArc(mColorWheelRectangle, mStartAngle, mSweepAnglePer,
                false, mColorWheelPaint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The side of the square is the smaller dimension less the left and right padding.
        int min = Math.min(width, height) - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(min, min);

        mCircleStrokeWidth = getResources().getDimensionPixelSize(R.dimen.size_dp_20);
        // The inset is the full stroke width; because the stroke is centred on the oval edge, its
        // outer edge sits half a stroke inside the view.
        mColorWheelRectangle.set(mCircleStrokeWidth, mCircleStrokeWidth,
                min - mCircleStrokeWidth, min - mCircleStrokeWidth);

        mColorWheelPaint.setStrokeWidth(mCircleStrokeWidth);
        mColorWheelPaintCentre.setStrokeWidth(mCircleStrokeWidth);

    }

    public void update(int stepNumber, int time) {
        mStepNumber = stepNumber;
        anim.setDuration(time);//animation duration
        startAnimation(anim);
    }


    public class BarAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // The clamp rewrites mStepNumber, so later frames and setAnimationTime see the clamped
            // count.
            if (mStepNumber > mStepNumberMax) {
                mStepNumber = mStepNumberMax;
            }

            if (interpolatedTime < 1.0f) {
                // Float during the animation: 7000 steps at interpolatedTime 0.25 gives 67.5°.
                mSweepAnglePer = (mStepNumber * interpolatedTime) * mTotalAngle / mStepNumberMax;
            } else {
                // The last frame truncates: 1000 steps gives 270000 / 7000 = 38°, not 38.57°.
                mSweepAnglePer = (mStepNumber) * mTotalAngle / mStepNumberMax;
            }
            // A nonzero count never draws under 2°, so a few steps stay visible.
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
        // Scales time by the share of the maximum, in int arithmetic: 1750 of 7000 steps with 4000
        // ms gives 1000 ms. update then sets its own duration.
        anim.setDuration(mStepNumber * time / mStepNumberMax);
    }
}
