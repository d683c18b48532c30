/*
 * Builds a 31-day weight bar chart for the current user. getData loads that user's weight records
 * for the window, ordered by action time. filtrationData then keeps one record per day, shows the
 * latest weight, and has initMap and formatData expand the result into one slot per day starting
 * at mStartTime. getMaxValue and Rcd2Entry then turn the slots into labels, value strings and bar
 * entries for the base class. Axis bounds are set in afterViews before the base setup runs.
 */
package com.alnedex.py.record.sport.fragment;

import com.weltenia.charts.data.BarEntry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.fragment.BaseMpChartBarFragment;
import com.alnedex.pd.record.utility.RecordType;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

@EFragment
public class HWMpChartBarFragment extends BaseMpChartBarFragment {

	RcdDao mRcdDao;
	/**
	 * Keyed by "MM-dd"; a later record for the same key overwrites an earlier one, and the map is
	 * never cleared between loads.
	 */
	private HashMap<String, Rcd> mMapData = new HashMap<String, Rcd>();

	@Override
	public void afterViews() {
		mTextDate.setText("最新体重");
		mTextUnit.setText("kg");
		// Fixed axis range; Rcd2Entry rescales bars only when the recorded maximum goes past
		// mMaxValue.
		mMaxValue = 200F;
		mMinValue = 0F;
		mQualifiedValue = 100F;

		mRcdDao = mApplication.getDaoSession().getRcdDao();

		mBarChart.setNoDataTextDescription("您最近一个月没有记录过体重数据");

		super.afterViews();
	}

	@Override
	public void getData() {
		QueryBuilder<Rcd> mRcdBuilder = mRcdDao.queryBuilder();

		DateTime dateTimeEnd = mApplication.getCurrentDateTime();

		DateTime endTime = dateTimeEnd.withTime(23, 59, 59, 999);

		long endMillis = dateTimeEnd.withTime(23, 59, 59, 999).getMillis();
		// If today is day D, the window runs from 00:00 of D-30 to 23:59:59.999 of D, which is 31
		// calendar days, matching the 31 slots in formatData.
		long beginMillis = endTime.withTime(0, 0, 0, 0).minusDays(30).getMillis();

		List<Rcd> mList = mRcdBuilder.where(RcdDao.Properties.ActionTime.between(beginMillis, endMillis), RcdDao.Properties.Type.eq(RecordType.WH.intVal()), RcdDao.Properties.Deleted.notEq("0"), RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId))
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
	 * Because the list is sorted ascending, same-day records sit next to each other and the last
	 * one in each run is that day's latest. For example, records at 08:00 and 20:00 on one day and
	 * 07:00 on the next leave the 20:00 and the 07:00 records.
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
				// The group is never empty here, since the first record always falls within its
				// own day's end bound.
				mRcdList.add(rcdCurrentDay.get(rcdCurrentDay.size() - 1));
				rcdCurrentDay.clear();
				DateTime dt = new DateTime(mRcd.getActionTime());
				endCurrentDayTime = dt.withTime(23, 59, 59, 999).getMillis();
				rcdCurrentDay.add(mRcd);
			}
		}
		if (rcdCurrentDay.size() > 0) {
			mRcdList.add(rcdCurrentDay.get(rcdCurrentDay.size() - 1));
		}
		mRcdData = mRcdList;
		
		// The headline shows the weight string of the newest kept record.
		mTextValue.setText(mRcdData.get(mRcdData.size()-1).getContent(HWContent.class).weight);
		
		initMap();
	}

	private void initMap() {
		for (Rcd mRcd : mRcdData) {
			DateTime dateTime = new DateTime(mRcd.getActionTime());
			mMapData.put(dateTime.toString("MM-dd"), mRcd);
		}

		formatData();
	}

	private void formatData() {
		ArrayList<Rcd> mRcdDataTemp = new ArrayList<Rcd>();
		// One slot per day from mStartTime onward, 31 in total.
		for (int i = 0; i < 31; i++) {
			DateTime dt = mStartTime.plusDays(i);
			String date = dt.toString("MM-dd");
			if (mMapData.containsKey(date)) {
				mRcdDataTemp.add(mMapData.get(date));
			} else {
				// A placeholder carries only an action time and no content, so Rcd2Entry draws a
				// zero bar and a "0" value for it.
				Rcd mRcd = new Rcd();
				mRcd.setActionTime(CommonUtility.formatString(dt.getMillis()));
				mRcdDataTemp.add(mRcd);
			}
		}
		mRcdData = mRcdDataTemp;
	}

	@Override
	public void getMaxValue() {
		for (Rcd mRcd : mRcdData) {
			HWContent mContent = mRcd.getContent(HWContent.class);
			// Tracks the largest weight, which Rcd2Entry compares against mMaxValue.
			if (mContent.getWeight() > mMaxRcdValue) {
				mMaxRcdValue = mContent.getWeight();
			}
		}
	}

	@Override
	public void Rcd2Entry(List<Rcd> mRcdData) {
		if (Utility.isNull(mRcdData) || mRcdData.size() <= 0) {
			return;
		}
		mXLabels.clear();
		mEntry.clear();
		// Index 0 of the labels and values gets a blank entry, so bar x values start at 1 and line
		// up with those lists.
		int x = 1;
		mXLabels.add("");
		mValues.add("");
		for (Rcd mRcd : mRcdData) {
			if (Utility.isNull(mRcd.getContent())) {
				mValues.add("0");
				mEntry.add(new BarEntry(x, 0F));
			} else {
				HWContent mHWContent = mRcd.getContent(HWContent.class);
				float bldsugarValue = mHWContent.getWeight();
				mValues.add(mHWContent.weight);
				// The bar height goes through setValue when the recorded maximum is above
				// mMaxValue, while the value text keeps the raw weight string.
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
