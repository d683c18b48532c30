/*
 * A square day-cell button for the calendar grid. It shows its day number and picks text and
 * background colors by whether the date is today, past or future. When the day has records, it
 * draws a small dot near its bottom edge. MonthView sets the date and the data flag; selection
 * only changes the dot's color.
 */
package com.evdetec.patient.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;

import org.joda.time.DateTime;

public class DayView extends EffectColorButton{
	/**
	 * Paint for the record dot; its color is chosen again on every draw.
	 */
	Paint mHasDataPointPaint = new Paint();

	/**
	 * Color pairs passed to the inherited setBgColor. Today and selected use the same value in
	 * both slots.
	 */
	public final static int[] TODAY_BG_COLOR = new int[]{0xff0bd151, 0xff0bd151};
	public final static int[] NORMAL_BG_COLOR = new int[]{0xffffffff, 0xff0bd151};
	public final static int[] SELECTED_BG_COLOR = new int[]{0xff72cdba, 0xff72cdba};

	/**
	 * Holds a dimension resource id until init replaces it with the pixel size, so init must run
	 * exactly once per instance.
	 */
	int mArcStrokeWidth = R.dimen.size_dp_2;
	boolean mIsHasData = false;
	boolean mIsToday = false;
	boolean isSelected;
	private Context mContext;
	
	private DateTime mDate;

	public DayView(Context context) {
		super(context);
		init(context);
	}

	public DayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mArcStrokeWidth = getResources().getDimensionPixelSize(mArcStrokeWidth);
		mHasDataPointPaint.setAntiAlias(true);
		// 设置画笔宽度
		mHasDataPointPaint.setStrokeWidth(mArcStrokeWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Makes the cell square by setting its height to the width taken from the spec. The cast
		// requires the parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		layoutParams.width = width;
		layoutParams.height = width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// No dot is drawn for days without data, whatever their selection state.
		if (mIsHasData) {
			if (mIsToday || isSelected) {
				// 如果是今天或者选中的日期则画笔颜色设置为白色
				mHasDataPointPaint.setColor(Color.WHITE);
			} else {
				mHasDataPointPaint.setColor(mContext.getResources().getColor(R.color.normal_green));
			}
			// The dot is centred horizontally and sits size_dp_10 above the bottom edge, with a
			// radius of size_dp_3.
			canvas.drawCircle(getWidth() / 2, getHeight() - getResources().
					getDimensionPixelSize(R.dimen.size_dp_10), getResources().
					getDimensionPixelSize(R.dimen.size_dp_3), mHasDataPointPaint);
		}
	}

	public void setHasData(boolean isHasData) {
		mIsHasData = isHasData;
		invalidate();
	}
	
	public boolean isHasData(){
		return mIsHasData;
	}
	
	/**
	 * The date must be non-null. MonthView passes midnight dates, so today is before now here; it
	 * first takes the normal text color and is then switched to white on the today background.
	 */
	public void setDate(DateTime date) {
		mDate = date;
		setText(mDate.getDayOfMonth() + "");
		mIsToday = CommonUtility.CalendarUtility.isToday(mDate);
		if(date.isAfterNow()){
			setTextColor(getResources().getColor(R.color.calendar_disable_color));
		}else{
			setTextColor(getResources().getColor(R.color.c_474747));
		}
		// 非今天的过去日期恢复为普通背景
		if (date.isBeforeNow() && !mIsToday) {
			resetBackground();
		}
		if (mIsToday) {
			setBgColor(TODAY_BG_COLOR);
			setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Returns the cell to an empty state so MonthView can reuse it for another month.
	 */
	public void clearData(){
		resetBackground();
		mIsHasData = false;
		mIsToday = false;
		isSelected = false;
		setText(null);
	}

	
	/**
	 * 当前日期是否被选中(实际是画笔所画内容的颜色变白)
	 * @param isSelected
	 */
	public void isDaySelected(boolean isSelected){
		this.isSelected = isSelected;
		invalidate();
	}
	
	public boolean isToday(){
		return mIsToday;
	}
	
	public void resetBackground(){
		setBgColor(NORMAL_BG_COLOR);
	}
}
