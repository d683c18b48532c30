/*
 * Charts one record type over a one-day, seven-day or thirty-day window. initData reads RECORDTYPE
 * and ISCAL from the arguments, configures mChartView and requests window 0. setRcds queries the
 * current user's records of that type for the chosen window and caches the result in that window's
 * own list field. filterRcds narrows the thirty-day list by blood-sugar situation, and
 * changeDataTypeByRefresh empties the three cached lists before reloading. The manage-goal event
 * redraws the window last loaded by setRcds, tracked in mType, from its cached list.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.patient.event.EventTypeUpdateManageGoal;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.fragment.BaseChartLineFragment;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

@EFragment
public class BloodSugarChartLineFragment extends BaseChartLineFragment {

	RcdDao mRcdDao;

	@Override
	@AfterViews
	public void initData() {
		mRcdDao = mApplication.getDaoSession().getRcdDao();
		// These builder-supplied arguments decide what the chart shows, and the record type is
		// reused as the query filter in setRcds.
		mRecordType = getArguments().getInt("RECORDTYPE");
		mIsCal = getArguments().getBoolean("ISCAL");
		mChartView.setType(mRecordType, mIsCal);
		changeDataType(0);
		super.initData();
	}

	@Override
	public void changeDataTypeByRefresh(int type) {
		// Each cached window list is cleared and set to null before reloading, so no window keeps
		// records from before the refresh.
		if (!CommonUtility.Utility.isNull(mTodayList)) {
			mTodayList.clear();
			mTodayList = null;
		}
		if (!CommonUtility.Utility.isNull(mBefore7DaysList)) {
			mBefore7DaysList.clear();
			mBefore7DaysList = null;
		}
		if (!CommonUtility.Utility.isNull(mBefore30DaysList)) {
			mBefore30DaysList.clear();
			mBefore30DaysList = null;
		}

		changeDataType(type);
	}

	@Override
	public void setRcds(int type) {
		mType = type;
		QueryBuilder<Rcd> rcdBuilder = mRcdDao.queryBuilder();

		DateTime currentDate = mApplication.getCurrentDateTime();
		// the range ends at the last millisecond of the current day
		long endTime = currentDate.withTime(23, 59, 59, 999).getMillis();
		// If type is not 0, 1 or 2, startTime stays 0 and the query starts from the epoch.
		long startTime = 0;
		DateTime endDate = currentDate.withTime(23, 59, 59, 999);
		switch (type) {
		case 0:
			// Example: if today is day D, type 0 spans D-1 23:59:59.999 to D 23:59:59.999, a
			// 24-hour window; types 1 and 2 reach back 7 and 30 days from the same end point.
			startTime = endDate.minusDays(1).getMillis();
			break;
		case 1:
			startTime = endDate.minusDays(7).getMillis();
			break;
		case 2:
			startTime = endDate.minusDays(30).getMillis();
			break;
		}

		// Records must fall in the inclusive time range, match this chart's record type, have a
		// Deleted value other than "0" and belong to the current user; results are sorted oldest
		// first.
		List<Rcd> rcds = rcdBuilder.where(
				RcdDao.Properties.ActionTime.between(startTime, endTime),
				RcdDao.Properties.Type.eq(mRecordType),
				RcdDao.Properties.Deleted.notEq("0"),
				RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId))
				.orderAsc(RcdDao.Properties.ActionTime).list();
		switch (type) {
		case 0:
			mTodayList = rcds;
			break;
		case 1:
			mBefore7DaysList = rcds;
			break;
		case 2:
			mBefore30DaysList = rcds;
			break;
		}
		mChartView.setRcdData(type, rcds);
		// The average always comes from mTodayList, whichever window this call loaded.
		mAverageValue = getAverageValue(mTodayList);
	}

	@Override
	public void filterRcds(Map.Entry entry) {
		mCurrentEntry = entry;
		List<Rcd> tempList = new ArrayList<Rcd>();
		if (!CommonUtility.Utility.isNull(mCurrentEntry)) {
			// "-1" selects every situation
			if ("-1".equals(mCurrentEntry.getValue())) {
				if (!CommonUtility.Utility.isNull(mBefore30DaysList))
					tempList.addAll(mBefore30DaysList);
			} else {
				// This branch iterates mBefore30DaysList without a null check, and each record's
				// content must read as BloodSugarContent, so the thirty-day window has to be
				// loaded first.
				for (Rcd tempRcd : mBefore30DaysList) {
					BloodSugarContent bloodSugarContent = tempRcd
							.getContent(BloodSugarContent.class);
					if (bloodSugarContent.bldsugar_situation
							.equals(mCurrentEntry.getValue()))
						tempList.add(tempRcd);
				}
			}
		} else {
			tempList.addAll(mBefore30DaysList);
		}
		// The filtered list is always drawn as window 2, while the cached thirty-day list itself
		// stays unchanged.
		mChartView.setRcdData(2, tempList);
	}

	public void onEvent(EventTypeUpdateManageGoal eventTypeUpdateManageGoal) {
		mChartView.setManageGoalEntity(ManageGoalUtility_.getInstance_(
				activity).getManageGoalEntity());
		// After the goal changes, the window last loaded is redrawn from its cached list, without
		// querying the database again.
		switch (mType) {
		case 0:
			mChartView.setRcdData(mType, mTodayList);
			break;

		case 1:
			mChartView.setRcdData(mType, mBefore7DaysList);
			break;

		case 2:
			mChartView.setRcdData(mType, mBefore30DaysList);
			break;
		}
	}

}
