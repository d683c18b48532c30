/*
 * One month of the calendar: six week rows of DayView cells, filled for a given year and month.
 * Rows the month does not use are hidden, and days with stored records are marked.
 * setCurrentYearDateTime places each day by week and weekday and builds a map from date string to
 * cell. It then queries the record table for the current user in that month to set the data flags.
 * The EventBus handler uses the same map to refresh the cell for the application's current date.
 * Call reset before filling the view with another month.
 */
package com.evdetec.patient.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.record.utility.RecordUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EViewGroup(R.layout.item_calendar_month)
public class MonthView extends LinearLayout implements View.OnClickListener{

	/**
	 * All six rows are always created; months that need fewer hide the extra rows.
	 */
	final int MAX_WEEK_COUNT = 6;
	@ViewById(R.id.ll_days)
	LinearLayout mLayoutDays;
	@ViewById(R.id.text_ym_title)
	TextView mTextYMTitle;

	/**
	 * Keyed by "yyyy-MM-dd" so that record timestamps and the current date can be matched to cells
	 * as strings.
	 */
	HashMap<String, DayView> date2DayView = new HashMap<>();

	@App
	WApplication mApplication;
	@Bean
	UserUtility mUserUtility;
	@Bean
	RecordUtility mRecordUtility;

	private int mYear;
	private int mMonth;
	private Context mContext;

	private OnViewFinishedListener listener;
	private OnDayItemClickListener mOnDayItemListener;

	public MonthView(Context context) {
		super(context);
		mContext = context;
	}

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@AfterViews
	void initData() {
		EventBus.getDefault().register(this);
		for (int i = 0; i < MAX_WEEK_COUNT; i++) {
			LinearLayout linearLayout = (LinearLayout) inflate(mContext, R.layout.item_week_days, null);
			mLayoutDays.addView(linearLayout);
		}
	}

	/**
	 * 根据给定的年月填充日期，并标记有记录的日期
	 * 
	 * @param year
	 * @param month
	 */
	public void setCurrentYearDateTime(int year, int month) {
		// month is 1 to 12, matching Joda's month numbering.
		mYear = year;
		mMonth = month;
		mTextYMTitle.setText(mYear + "年" + CommonUtility.CalendarUtility.autoPlus0(mMonth)
				+ "月");
		DateTime tempNow = DateTime.now();
		// Only later months of the current year get the disabled title color.
		if(mYear == tempNow.getYear() && mMonth > tempNow.getMonthOfYear()){
			mTextYMTitle.setTextColor(getResources().getColor(R.color.calendar_disable_color));
		}else{
			mTextYMTitle.setTextColor(getResources().getColor(R.color.c_474747));
		}

		// getDaysInMonth takes a zero-based Calendar month, hence the minus one. For example,
		// month 2 of 2024 becomes Calendar.FEBRUARY and yields 29.
		int days = getDaysInMonth(mMonth - 1, mYear);
		DateTime dateTime = null;
		for (int i = 1; i <= days; i++) {
			dateTime = new DateTime(mYear, mMonth, i, 0, 0);
			// Joda numbers weekdays Monday 1 to Sunday 7. Mapping Sunday to 0 makes column 0
			// Sunday, with Monday in column 1 and Saturday in column 6.
			int firstEmpty = dateTime.getDayOfWeek();// 1 2 3 4 5 6 7
			int weekOfMonth = CommonUtility.CalendarUtility.getWeekOfMonth(dateTime.toDate());
			// The row index is CommonUtility's week-of-month minus one; if no row exists at that
			// index, the day is skipped.
			ViewGroup linearLayout = (ViewGroup) mLayoutDays.getChildAt(weekOfMonth - 1);
			if (firstEmpty == 7)
				firstEmpty = 0;
			if (!CommonUtility.Utility.isNull(linearLayout)) {
				DayView dayItem = (DayView) linearLayout.getChildAt(firstEmpty);
				dayItem.setDate(dateTime);
				dayItem.setTag(dateTime);
				dayItem.setOnClickListener(this);
				date2DayView.put(dateTime.toString("yyyy-MM-dd"), dayItem);
			}
		}
		// After the loop, dateTime holds the last day, so its week number gives how many rows the
		// month uses. For example, 5 hides only row index 5. Rows are never shown again here,
		// which is why reset restores visibility.
		if (!CommonUtility.Utility.isNull(dateTime)) {
			int weeksOfMonth = CommonUtility.CalendarUtility.getWeekOfMonth(dateTime
					.dayOfMonth()
					.withMaximumValue()
					.toDate());
			if(weeksOfMonth < MAX_WEEK_COUNT){
				for (int i = MAX_WEEK_COUNT - 1; i >= weeksOfMonth; i--) {
					mLayoutDays.getChildAt(i).setVisibility(GONE);
				}
			}
		}

		RcdDao dao = mApplication.getDaoSession().getRcdDao();
		// The range runs from the first day at 00:00 to the last day at 23:59:59.999 in the
		// default time zone.
		long startMillis = (new DateTime(year, month, 1, 0, 0)).getMillis();
		long endMillis = (new DateTime(year, month, days, 23, 59, 59, 999)).getMillis();
		String userId = mUserUtility.getUserEntity().getUserIdStr();
		List<Rcd> rcds = dao.queryBuilder()
				.where(RcdDao.Properties.Action_time.between(startMillis, endMillis),
						RcdDao.Properties.User_id.eq(userId))
				.list();
		for (Rcd rcd : rcds) {
			if (!CommonUtility.Utility.isNull(rcd.getAction_time())) {
				// Action time is read as an epoch-millisecond string, so a non-numeric value
				// throws NumberFormatException out of this method. Records whose date has no cell
				// in the map are ignored.
				String dateTimeFormat = new DateTime(Long.parseLong(rcd.getAction_time()))
										.toString("yyyy-MM-dd");
				DayView dayItem = date2DayView.get(dateTimeFormat);
				if (!CommonUtility.Utility.isNull(dayItem) && !dayItem.isHasData()) {
					dayItem.setHasData(true);
				}
			}
		}
	}

	/**
	 * Clears the date map, shows all six rows again and empties every cell, undoing everything a
	 * previous fill set.
	 */
	public void reset(){
		date2DayView.clear();
		for (int i = 0; i < MAX_WEEK_COUNT; i++) {
			LinearLayout linearLayout = (LinearLayout) mLayoutDays.getChildAt(i);
			linearLayout.setVisibility(View.VISIBLE);
			int childCount = linearLayout.getChildCount();
			for(int j = 0; j < childCount; j++){
				DayView dayView = (DayView) linearLayout.getChildAt(j);
				dayView.clearData();
			}
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!CommonUtility.Utility.isNull(listener)) {
			// Fires on every measure pass while the shown year and month equal the current ones,
			// passing this view's top within its parent.
			DateTime now = DateTime.now();
			if (now.getYear() == mYear && now.getMonthOfYear() == mMonth) {
				listener.viewFinished(getTop());
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// initData has already registered, so this check avoids a double registration on first
		// attach and registers again after a detach.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops event delivery while detached.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Takes a zero-based Calendar month and applies the Gregorian leap rule: 2000 gives 29 and
	 * 1900 gives 28.
	 */
	private int getDaysInMonth(int month, int year) {
		switch (month) {
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			return 31;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			return 30;
		case Calendar.FEBRUARY:
			return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
		default:
			// Any month outside 0 to 11 throws; for example, a month value of 13 reaches here as
			// 12.
			throw new IllegalArgumentException("Invalid Month");
		}
	}

	public void setOnViewFinishedListener(OnViewFinishedListener listener) {
		this.listener = listener;
	}

	public interface OnViewFinishedListener {
		void viewFinished(int offset);
	}

	@Override
	public void onClick(View v) {
		if(!CommonUtility.Utility.isNull(mOnDayItemListener)){
			mOnDayItemListener.onDayItemClick((DayView) v);
		}
	}

	public void setOnDayItemClickListener(OnDayItemClickListener listener){
		this.mOnDayItemListener = listener;
	}
	
	public interface OnDayItemClickListener{
		public void onDayItemClick(DayView dayView);
	}
	
	/**
	 * EventBus calls this on the main thread for each posted EventTypeRecord. Only the cell for
	 * the application's current date is updated, and only if that date lies in this month. Its
	 * data flag is set when getSpecialDateAllRecordSize is above zero and cleared otherwise.
	 */
	public void onEventMainThread(EventTypeRecord eventTypeRecord){
		DayView dayView = date2DayView.get(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
		if(!CommonUtility.Utility.isNull(dayView)){
			if(mRecordUtility.getSpecialDateAllRecordSize() > 0){
				dayView.setHasData(true);
			}else{
				dayView.setHasData(false);
			}
		}
	}
}
