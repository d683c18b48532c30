/*
 * Draws a ring chart of up to three counts with a 3.6° gap before each non-empty segment, plus a
 * translucent inner shadow band and a full outer shadow ring. setColor and setValue store the
 * colors and sweep angles, onMeasure fits the ring and shadow rectangles into the largest centered
 * square, and onDraw lays the segments clockwise from the top in the order high, low, normal. When
 * no count is positive, a single full ring in the normal color is drawn. Note that setColor takes
 * (normal, high, low) while setValue takes (high, normal, low).
 */
package com.alnedex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.common.R;

public class PieChartView extends View{
	public PieChartView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PieChartView(Context context) {
		super(context);
		init();
	}
	
	private Paint mPaint = new Paint();
	private Paint mPaintShadow = new Paint();
	private Paint mPaintOutShadow = new Paint();
	private RectF mPieRectF = new RectF();
	private RectF mPieInnerShadowF = new RectF();
	private RectF mPieOutShadowF = new RectF();
	/**
	 * The sweep angles in degrees come from setValue, and mRadius is half the smaller measured
	 * side.
	 */
	private float mRadius,mLow,mNormal,mHigh;
	private int mColorNormal,mColorHigh,mColorLow;
	private boolean isAllZero;
	
	private void init() {
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		// 内阴影
		mPaintShadow.setAntiAlias(true);
		mPaintShadow.setColor(0x20000000);
		mPaintShadow.setStyle(Paint.Style.STROKE);
		// 外阴影
		mPaintOutShadow.setAntiAlias(true);
		mPaintOutShadow.setColor(0x20000000);
		mPaintOutShadow.setStyle(Paint.Style.STROKE);
	}

	public void setColor(int normal,int high,int low) {
		mColorNormal=normal;
		mColorHigh=high;
		mColorLow=low;
	}
	
	/**
	 * Each positive count reserves a 3.6° gap from the 360°, and the rest is split in proportion
	 * to the counts. Example: high=1, normal=3, low=0 gives two gaps, so remainDegree=352.8,
	 * mHigh=88.2 and mNormal=264.6. With all counts zero, total is 0 and the angles become NaN,
	 * but isAllZero makes onDraw skip them.
	 */
	public void setValue(int high, int normal, int low) {
		int entryCount=0;//当前加载多少种数据
		if(high>0)
			entryCount++;
		if(normal>0)
			entryCount++;
		if(low>0)
			entryCount++;
		
		int total=high+normal+low;
		float remainDegree=360.0f-entryCount*3.6f;
		mHigh=high*1.0f/total*remainDegree;//偏高角度值
		mNormal=normal*1.0f/total*remainDegree;//正常角度值
		mLow=low*1.0f/total*remainDegree;//偏低角度值
		isAllZero=entryCount==0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawArc(mPieOutShadowF, 0, 360, false, mPaintOutShadow); // 最外阴影
		// Canvas angles start at 3 o'clock, so -90° is the top. Each segment first advances by the
		// gap and then by its own sweep, so the next segment starts after it.
		float fromDegree = -90.0f;// 开始角度
		if (!isAllZero) {
			if (mHigh > 0) {
				fromDegree+=3.6f;//角度间隔
				int color = mColorHigh;
				float value = fromDegree;
				fromDegree+=mHigh;
				mPaint.setColor(color);
				canvas.drawArc(mPieRectF, value, mHigh, false, mPaint);
				canvas.drawArc(mPieInnerShadowF, value, mHigh, false, mPaintShadow);
			}
			if (mLow > 0) {
				fromDegree+=3.6f;//角度间隔
				int color = mColorLow;
				float value = fromDegree;
				fromDegree+=mLow;
				mPaint.setColor(color);
				canvas.drawArc(mPieRectF, value, mLow, false, mPaint);
				canvas.drawArc(mPieInnerShadowF, value, mLow, false, mPaintShadow);
			}
			if (mNormal > 0) {
				fromDegree+=3.6f;//角度间隔
				float value = fromDegree;
				mPaint.setColor(mColorNormal);				
				canvas.drawArc(mPieRectF, value, mNormal, false, mPaint);
				canvas.drawArc(mPieInnerShadowF, value, mNormal, false, mPaintShadow);
			}
		} else {
			mPaint.setColor(mColorNormal);	
			canvas.drawArc(mPieRectF, 0, 360, false, mPaint);
			canvas.drawArc(mPieInnerShadowF, 0, 360, false, mPaintShadow);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		int size = width > height ? height : width;
		int offset;
		// This uses integer division, so a 201 px side gives radius 100 and a stroke of about
		// 45.45 px.
		mRadius = size/2;
		float mStrokeWidth = (mRadius) / 2.2f;
		mPaint.setStrokeWidth(mStrokeWidth);
		// 内外阴影扩大4dp
		float mOutwidth = getResources().getDimensionPixelSize(
				R.dimen.size_dp_4);
		float mInwidth = mStrokeWidth + mOutwidth;
		mPaintShadow.setStrokeWidth(mOutwidth);
		mPaintOutShadow.setStrokeWidth(mInwidth);
		// 内外阴影偏移
		float d = (mStrokeWidth) / 2;
		// The inner shadow rectangle ends up inset by stroke + 4dp/2, so its 4dp band darkens the
		// innermost 4dp of the main ring.
		float mInOffset = 2 * d - mOutwidth / 2;
		float mOutOffset = mInwidth / 2;
		// The square is centered along the longer axis; when width equals height, the first branch
		// is taken.
		if (width == size) {
			offset = (height - size) / 2;
			// width<=height,以width为准
			mPieRectF.set(0 + d + mOutwidth/* left */, offset + d + mOutwidth/* top */, size - d - mOutwidth/* right */,
					offset + size -d - mOutwidth/* bottom */);
			mPieInnerShadowF.set(0 + mInOffset + mOutwidth, offset + mInOffset + mOutwidth, size
					- mInOffset - mOutwidth, offset + size - mInOffset - mOutwidth);
			mPieOutShadowF.set(0 + mOutOffset, offset + mOutOffset, size
					- mOutOffset, offset + size - mOutOffset);
		} else if (height == size) {
			offset = (width - size) / 2;
			// height<width,以height为准
			mPieRectF.set(offset + d + mOutwidth, 0 + d + mOutwidth, offset
					+ size - d - mOutwidth, size - d - mOutwidth);
			mPieInnerShadowF.set(offset + mInOffset + mOutwidth, 0 + mInOffset + mOutwidth, offset
					+ size - mInOffset - mOutwidth, size - mInOffset - mOutwidth);
			mPieOutShadowF.set(offset + mOutOffset, 0 + mOutOffset, offset
					+ size - mOutOffset, size - mOutOffset);
		}
	}
}
