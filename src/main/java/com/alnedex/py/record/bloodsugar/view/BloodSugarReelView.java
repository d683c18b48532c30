/*
 * Draws a round dial made of a gradient disc, a faint full ring, a white arc whose sweep shows the
 * current value, and a glowing dot at the end of the arc. Dragging a finger sets the sweep. The
 * sweep is kept as degrees clockwise from the top (-90). setValue turns a value into degrees using
 * mMaxValue. Each redraw that follows a touch or setValue turns the degrees back into a value and
 * reports it through OnReelChangedListener. setMaxValue should come before setValue, because
 * setValue divides by mMaxValue.
 */
package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnedex.py.R;

public class BloodSugarReelView extends View {

	/**
	 * Sweep in degrees, clockwise from mStartAngle; onDraw caps it at 360.
	 */
	private float mCurrentAngle = 0;
	private float mStartAngle = -90;
	private int mStartColor;
	private int mEndColor;
	private Paint mOutCirclePaint = new Paint() {
		{
			setAntiAlias(true);
			setStrokeWidth(1);
		}
	};
	private Paint mInnerCirclePaint = new Paint() {
		{
			setAntiAlias(true);
			setStrokeCap(Cap.ROUND);
			setStyle(Style.STROKE);
		}
	};
	private Paint mFloatBallPaint = new Paint() {
		{
			setAntiAlias(true);
			setStrokeCap(Cap.ROUND);
			setColor(Color.WHITE);
			setStyle(Style.STROKE);
		}
	};
	private RectF mWheelRectangle = new RectF();
	private RectF mFloatBallRectangle = new RectF();
	private float mHeight;
	private float mWidth;
	private float mRadius;
	private OnReelChangedListener mListener;
	private float mMaxValue;
	/**
	 * When true, the next onDraw reports a value to the listener. setGradientColor clears it, so a
	 * colour change alone reports nothing.
	 */
	private boolean isNeedHandlerDataChange;
	/**
	 * Inset in pixels from the view edge to the ring's bounding box, read from a dimension
	 * resource in onMeasure.
	 */
	private float mArc2BorderGap;

	public BloodSugarReelView(Context context) {
		super(context);
	}

	public BloodSugarReelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Turns the angle back into a value: with mMaxValue 20 and an angle of 90, the listener
		// gets 5.
		if (isNeedHandlerDataChange && mListener != null) {
			mListener.onChanged(mCurrentAngle / 360 * mMaxValue);
		}
		if (mCurrentAngle > 360) {
			mCurrentAngle = 360;
		}
		// The shader is rebuilt on every draw, so colours set by setGradientColor take effect on
		// the next frame.
		LinearGradient shader = new LinearGradient(mWidth - 100, 0, 100, mHeight - 50, mStartColor, mEndColor, Shader.TileMode.MIRROR);
		mOutCirclePaint.setShader(shader);
		canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2, mOutCirclePaint);
		mInnerCirclePaint.setColor(0x88ffffff);
		canvas.drawArc(mWheelRectangle, 0, 360, false, mInnerCirclePaint);
		mInnerCirclePaint.setColor(0xffffffff);
		canvas.drawArc(mWheelRectangle, mStartAngle, mCurrentAngle, false, mInnerCirclePaint);
		// A paint's shadow layer is drawn only under software rendering, so the layer type is
		// switched before the glowing dot is drawn.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mFloatBallPaint.setShadowLayer(30, 0, 0, mEndColor);
		// A 0.1-degree arc with round caps, and a stroke wider than the ring, shows up as a dot at
		// the end of the sweep.
		canvas.drawArc(mFloatBallRectangle, mStartAngle + mCurrentAngle, 0.1f, false, mFloatBallPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_MOVE changes the angle. Every event still marks a report and a redraw, and
		// returning true keeps the rest of the gesture coming to this view.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			break;

		case MotionEvent.ACTION_MOVE:
			float x = event.getX(); // 获取x坐标
			float y = event.getY(); // 获取y坐标
			calcAngle(x, y);

			break;

		case MotionEvent.ACTION_UP:

			break;
		}
		isNeedHandlerDataChange = true;
		invalidate();
		return true;
	}

	private float calcAngle(float x, float y) {
		double side_radius; // 触点到圆心的距离
		boolean third_quadrant = false; // 是否在右侧
		// Treats (mRadius, mRadius) as the centre. A touch exactly on the centre column takes the
		// left branch, so straight above gives 360 while a touch just to its right gives 0.
		if (x > mRadius) // 右侧
		{
			third_quadrant = true;
		}

		side_radius = Math.sqrt(Math.pow((mRadius - x), 2) + Math.pow((mRadius - y), 2)); // 求触点到圆心的距离

		// The vertical offset over the distance gives the elevation above the centre line, from
		// -90 to 90 degrees.
		double originAngle = Math.asin((mRadius - y) / side_radius);

		// 1、转为角度
		double changedAngle = Math.toDegrees(originAngle);

		// Right half: 90 minus the elevation gives 0 at the top, 90 level with the centre and 180
		// at the bottom. Left half: 270 plus the elevation gives 180 at the bottom, 270 level and
		// 360 at the top.
		if (third_quadrant) {
			mCurrentAngle =(float) (90-changedAngle);
		} else {
			mCurrentAngle = (float) (270 + changedAngle);
		}
		return mCurrentAngle;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		mWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The view is made square: the side is the smaller of width and height, minus left and
		// right padding. For example, 600x800 with 20 px of padding on each side gives 560, and a
		// radius of 280.
		int min = (int) (Math.min(mWidth, mHeight) - getPaddingLeft() - getPaddingRight());
		mHeight = min;
		mWidth = mHeight;
		mRadius = min / 2;
		// The ring stroke is 9% of the side, so 560 gives 50.4 px.
		mInnerCirclePaint.setStrokeWidth(mWidth / 100 * 9);
		// The dot's stroke is 10dp wider than the ring, so the dot sticks out past the ring's
		// edges.
		mFloatBallPaint.setStrokeWidth(mInnerCirclePaint.getStrokeWidth() + getResources().getDimensionPixelSize(R.dimen.size_dp_10));
		mArc2BorderGap = getResources().getDimensionPixelSize(R.dimen.size_dp_26);
		mWheelRectangle.set(mArc2BorderGap, mArc2BorderGap, min - mArc2BorderGap, min - mArc2BorderGap);
		mFloatBallRectangle.set(mArc2BorderGap, mArc2BorderGap, min - mArc2BorderGap, min - mArc2BorderGap);
		setMeasuredDimension(min, min);

	}

	public void setMaxValue(float maxValue) {
		this.mMaxValue = maxValue;
	}

	public void setGradientColor(int startColor, int endColor) {
		this.mStartColor = startColor;
		this.mEndColor = endColor;
		isNeedHandlerDataChange = false;
		invalidate();
	}

	/**
	 * Turns a value into sweep degrees: 5 with a maximum of 20 gives 90.
	 */
	public void setValue(float currentAngle) {
		this.mCurrentAngle = currentAngle / mMaxValue * 360;
		isNeedHandlerDataChange=true;
		invalidate();
	}

	public void setOnReelChangedListener(OnReelChangedListener mListener) {
		this.mListener = mListener;
	}

	public interface OnReelChangedListener {
		public void onChanged(float changedValue);
	}

}
