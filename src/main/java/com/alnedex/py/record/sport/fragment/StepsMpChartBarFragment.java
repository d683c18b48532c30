/*
 * Builds a 31-day step-count bar chart for the current user from pedometer records. getData
 * queries the window in action-time order. filtrationData reduces each day to its record with the
 * most steps and drops days whose best count is not positive. initMap and formatData then lay the
 * days out as 31 slots from mStartTime, with empty placeholders for missing days. getMaxValue
 * finds the peak and shows the average over all slots, and Rcd2Entry turns the slots into bar
 * entries and labels for the base class.
 */
package com.alnedex.py.record.sport.fragment;

import com.weltenia.charts.data.BarEntry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.fragment.BaseMpChartBarFragment;
import com.alnedex.pd.record.utility.RecordType;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

@EFragment
public class StepsMpChartBarFragment extends BaseMpChartBarFragment {

	/**
	 * Keyed by "MM-dd"; a duplicate key overwrites the earlier record, and the map persists across
	 * getData calls.
	 */
	private HashMap<String, Rcd> mMapData = new HashMap<String, Rcd>();
	RcdDao mRcdDao;

	@Override
	public void afterViews() {
		mTextDate.setText("每日平均步数");
		mTextUnit.setText("步");
		// Fixed axis range; bars are rescaled only when the recorded peak exceeds mMaxValue.
		mMaxValue = 15000F;
		mMinValue = 0F;
		mQualifiedValue = 10000F;

		mRcdDao = mApplication.getDaoSession().getRcdDao();

		mBarChart.setMinMarkerValue(20.0f);
		mBarChart.setNoDataTextDescription("您最近一个月没有记录过跑步数据");
		super.afterViews();
	}

	@Override
	public void getData() {
		QueryBuilder<Rcd> mRcdBuilder = mRcdDao.queryBuilder();

		DateTime dateTimeEnd = mApplication.getCurrentDateTime();

		DateTime endTime = dateTimeEnd.withTime(23, 59, 59, 999);

		long endMillis = dateTimeEnd.withTime(23, 59, 59, 999).getMillis();
		// The window spans 00:00 thirty days before today through 23:59:59.999 today, which is 31
		// calendar days.
		long beginMillis = endTime.withTime(0, 0, 0, 0).minusDays(30).getMillis();

		List<Rcd> mList = mRcdBuilder.where(RcdDao.Properties.ActionTime.between(beginMillis, endMillis), RcdDao.Properties.Type.eq(RecordType.PEDOMETER.intVal()), RcdDao.Properties.Deleted.notEq("0"), RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId))
				.orderAsc(RcdDao.Properties.ActionTime).list();
		if (!mList.isEmpty()) {
			mRcdData = (ArrayList<Rcd>) mList;
			if (mRcdData.size() > 0) {
				filtrationData();
				getMaxValue();
				Rcd2Entry(mRcdData);
			}
		}
		initDate();
		super.getData();
	}

	/**
	 * The input is sorted by time, so consecutive records form day groups, and each group keeps
	 * its highest step count. Because the comparison is strict, ties keep the earlier record:
	 * counts 3000, 5000 and 5000 keep the first 5000.
	 */
	void filtrationData() {

		ArrayList<Rcd> rcdCurrentDay = new ArrayList<Rcd>();
		ArrayList<Rcd> mRcdList = new ArrayList<Rcd>();
		DateTime dtFirst = new DateTime(mRcdData.get(0).getActionTime());
		long endCurrentDayTime = dtFirst.withTime(23, 59, 59, 999).getMillis();
		for (Rcd mRcd : mRcdData) {
			if (Long.parseLong(mRcd.getAction_time()) <= endCurrentDayTime) {
				rcdCurrentDay.add(mRcd);
			} else {
				Rcd temp = rcdCurrentDay.get(0);
				for (Rcd rcd : rcdCurrentDay) {
					if (temp.getContent(SportContent.class).getStepsCnt() < rcd.getContent(SportContent.class).getStepsCnt()) {
						temp = rcd;
					}
				}
				rcdCurrentDay.clear();
				// A day whose best count is 0 or less is dropped here and later becomes an empty
				// placeholder.
				if (temp.getContent(SportContent.class).getStepsCnt() > 0) {
					mRcdList.add(temp);
				}
				DateTime dt = new DateTime(mRcd.getActionTime());
				endCurrentDayTime = dt.withTime(23, 59, 59, 999).getMillis();
				rcdCurrentDay.add(mRcd);
			}
		}
		// Flushes the final day's group, which the loop never closes.
		if (rcdCurrentDay.size() > 0) {
			Rcd temp = rcdCurrentDay.get(0);
			for (Rcd rcd : rcdCurrentDay) {
				if (temp.getContent(SportContent.class).getStepsCnt() < rcd.getContent(SportContent.class).getStepsCnt()) {
					temp = rcd;
				}
			}
			if (temp.getContent(SportContent.class).getStepsCnt() > 0) {
				mRcdList.add(temp);
			}
		}
		mRcdData = mRcdList;
		initMap();
	}

	private void initMap() {
		for (Rcd rcd : mRcdData) {
			DateTime dateTime = new DateTime(rcd.getActionTime());
			mMapData.put(dateTime.toString("MM-dd"), rcd);
		}

		formatData();
	}

	private void formatData() {
		ArrayList<Rcd> mRcdDataTemp = new ArrayList<Rcd>();
		for (int i = 0; i < 31; i++) {
			DateTime dt = mStartTime.plusDays(i);
			String date = dt.toString("MM-dd");
			if (mMapData.containsKey(date)) {
				mRcdDataTemp.add(mMapData.get(date));
			} else {
				Rcd mRcd = new Rcd();
				mRcd.setActionTime(CommonUtility.formatString(dt.getMillis()));
				mRcdDataTemp.add(mRcd);
			}
		}
		mRcdData = mRcdDataTemp;
	}

	@Override
	public void getMaxValue() {
		// Sums steps only over slots with content, then divides by mRcdData.size(), which is 31
		// after formatData. Empty days therefore lower the average: 31000 steps on four days show
		// 1000, and the int cast truncates.
		float steps = 0;
		for (Rcd mRcd : mRcdData) {
			if (!Utility.isNull(mRcd.getContent())) {
				SportContent mSportContent = mRcd.getContent(SportContent.class);
				if (mSportContent.getStepsCnt() > mMaxRcdValue)
					mMaxRcdValue = mSportContent.getStepsCnt();
				steps += mSportContent.getStepsCnt();
			}
		}
		mTextValue.setText(CommonUtility.formatString(Integer.valueOf((int) (steps / mRcdData.size()))));
	}

	@Override
	public void Rcd2Entry(List<Rcd> mRcdData) {
		if (Utility.isNull(mRcdData) || mRcdData.size() <= 0) {
			return;
		}
		mXLabels.clear();
		mEntry.clear();
		int x = 1;
		mXLabels.add("");
		mValues.add("");
		for (Rcd mRcd : mRcdData) {
			if (Utility.isNull(mRcd.getContent())) {
				mValues.add("0");
				// Empty days get a zero bar plus the extra true flag, unlike real entries.
				mEntry.add(new BarEntry(x, 0F, true));
			} else {
				SportContent mSportContent = mRcd.getContent(SportContent.class);
				float bldsugarValue = mSportContent.getStepsCnt();
				// The value text is the raw steps_cnt string even when the bar height is rescaled
				// below.
				mValues.add(mSportContent.steps_cnt);
				if (mMaxRcdValue > mMaxValue) {
					bldsugarValue = setValue(bldsugarValue);
				}
				mEntry.add(new BarEntry(x, bldsugarValue));
			}
			DateTime dt = new DateTime(mRcd.getActionTime());
			mXLabels.add(dt.toString("MM-dd"));
			x++;
		}
	}
}
