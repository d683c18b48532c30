/*
 * Builds the blood sugar report for the signed-in user from locally stored records, always leaving
 * out deleted rows, other record types and rows whose content contains "device_type":"4". Set-up
 * starts a background query for the last 30 days and keeps the result in mRcdBloodSugarData. The
 * chart for a chosen range is filtered from that list on the UI thread. Meanwhile getBaseData
 * counts records in three 30-day windows to decide what initHabView shows, and it refreshes the
 * summary through onDataChanged. Date type changes and picked date ranges run their own queries
 * for the summary and the chart.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.analysis.fragment.BaseBloodSugarReportFragment;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;

/**
 * description: 血糖页面血糖报告Fragment
 *
 */
@EFragment
public class BloodSugarReportFragment extends BaseBloodSugarReportFragment {
    /**
     * Set in afterViews and fetched again in setOtherDataByMills and selectDate.
     */
    private RcdDao mRcdDao;

    @AfterViews
    void afterViews() {
        // The DAO must exist before initData, whose queries use it.
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        super.initView();
        initData();
    }

    /**
     * description: 页面数据初始化
     */
    public void initData() {
        // Midnight 30 days back: at a current time of 15:20, the start is 00:00 thirty days
        // earlier.
        DateTime dateTime = DateTime.now().minusDays(30).withTime(0, 0, 0, 0);
        getBloodSugarData(dateTime);
        // getBaseData runs at once on the calling thread while the 30-day query runs in the
        // background, so its chart call may find no cached data yet.
        getBaseData();
    }

    @Override
    public void getDataByDateType(int type, long startMills, long endMills) {
        // Summary data is queried for the exact range, but the chart only filters the cached
        // 30-day records by the type's start time.
        setOtherDataByMills(startMills, endMills);
        setBloodSugarByType(getStartTimeMillsByType(type));
    }

    /**
     * Written by the background query and read by setBloodSugarByType on the UI thread; it stays
     * null until the first query finishes.
     */
    List<Rcd> mRcdBloodSugarData;

    /**
     * description: 获取从指定时间到现在的血糖数据
     */
    @Background
    public void getBloodSugarData(DateTime dateTime) {
        // Covers the given start up to this moment; the LIKE pattern drops rows whose JSON content
        // contains "device_type":"4".
        mRcdBloodSugarData = mRcdDao.queryBuilder()
                .where(RcdDao.Properties.ActionTime.between(dateTime.getMillis(), DateTime.now().getMillis())
                        , RcdDao.Properties.Deleted.notEq("0"), RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)
                        , RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())
                        , RcdDao.Properties.Content.notLike("%\"device_type\":\"4\"%"))
                .list();
        // Redraws with the type-1 range once the data is present; @UiThread moves the call to the
        // main thread.
        setBloodSugarByType(getStartTimeMillsByType(1));
    }

    /**
     * description: 设置除血糖图表外的其他数据, 血红蛋白、平均血糖等
     */
    public void getBaseData() {
        float allTotalBloodValue = 0;
        float averageBlood = 0;
        DateTime dtCurrentDateTime = mApplication.getCurrentDateTime();
        DateTime dtCurrentStartTime = dtCurrentDateTime.withTime(0, 0, 0, 0);
        long nowInMillis = dtCurrentStartTime.getMillis();
        // Despite the month names, the windows are 30 days each: 0 to 30, 30 to 60 and 60 to 90
        // days before today's midnight.
        long threeMonthsAgo = dtCurrentStartTime.minusDays(30).getMillis();
        long sixMonthsAgo = dtCurrentStartTime.minusDays(60).getMillis();
        long nineMonthsAgo = dtCurrentStartTime.minusDays(90).getMillis();

        List<Rcd> rcdSugarThirty = mRcdDao.queryBuilder()
                .where(RcdDao.Properties.ActionTime.between(threeMonthsAgo, nowInMillis)
                        , RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())
                        , RcdDao.Properties.Deleted.notEq("0")
                        , RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)
                        , RcdDao.Properties.Content.notLike("%\"device_type\":\"4\"%")).orderAsc(RcdDao.Properties.ActionTime)
                .list();
        List<Rcd> rcdSugarSixty = mRcdDao.queryBuilder()
                .where(RcdDao.Properties.ActionTime.between(sixMonthsAgo, threeMonthsAgo)
                        , RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())
                        , RcdDao.Properties.Deleted.notEq("0")
                        , RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)
                        , RcdDao.Properties.Content.notLike("%\"device_type\":\"4\"%")).orderAsc(RcdDao.Properties.ActionTime)
                .list();
        List<Rcd> rcdSugarNinety = mRcdDao.queryBuilder()
                .where(RcdDao.Properties.ActionTime.between(nineMonthsAgo, sixMonthsAgo)
                        , RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())
                        , RcdDao.Properties.Deleted.notEq("0")
                        , RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)
                        , RcdDao.Properties.Content.notLike("%\"device_type\":\"4\"%")).orderAsc(RcdDao.Properties.ActionTime)
                .list();
        // Same filters over the whole 90 days, used for the average.
        List<Rcd> rcdSugarAll = mRcdDao.queryBuilder()
                .where(RcdDao.Properties.ActionTime.between(nineMonthsAgo, nowInMillis)
                        , RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())
                        , RcdDao.Properties.Deleted.notEq("0")
                        , RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)
                        , RcdDao.Properties.Content.notLike("%\"device_type\":\"4\"%")).orderAsc(RcdDao.Properties.ActionTime).list();
        /**1、这个算法需要检测*/
        if (!(rcdSugarThirty.size() < 10) && !(rcdSugarSixty.size() < 10) && !(rcdSugarNinety.size() < 10)) {
            // Reached only when every 30-day window holds at least 10 records; for example,
            // windows of 12, 15 and 11 records with a 90-day total of 38 and a value sum of 266
            // give an average of 7.0.
            if (rcdSugarAll.size() > 0) {
                for (Rcd rcd : rcdSugarAll) {
                    BloodSugarContent bloodContent = rcd.getContent(BloodSugarContent.class);
                    allTotalBloodValue += bloodContent.getBloodSugarValue();
                }
                // Plain mean over the 90-day set, not weighted per window.
                averageBlood = allTotalBloodValue / rcdSugarAll.size();
                initHabView(true, averageBlood);
            }
        } else {
            // Fewer than 10 records in any window passes false with the average still 0.
            initHabView(false, averageBlood);
        }

        CommonUtility.DebugLog.log(rcdSugarThirty.size() + ">>" + rcdSugarSixty.size() + ">>" + rcdSugarNinety.size() + ">>" + rcdSugarAll.size());
        // Resets the summary and the chart to range type 1 after the view is set.
        long startMills = getStartTimeMillsByType(1);
        setOtherDataByMills(startMills, getEndTimeMills());
        // May run before the background query fills mRcdBloodSugarData; the chart then stays empty
        // until getBloodSugarData redraws it.
        setBloodSugarByType(startMills);
    }

    @SuppressWarnings("deprecation")
    @UiThread
    public void setBloodSugarByType(long startTime) {
        List<Rcd> rcdBlood = new ArrayList<Rcd>();
        // A null or empty cache gives the chart an empty list instead of failing.
        if (mRcdBloodSugarData != null && mRcdBloodSugarData.size() > 0) {
            for (Rcd rcd : mRcdBloodSugarData) {
                // Strictly later than startTime, so a record at exactly the start time is left
                // out.
                if (rcd.getActionTime() > startTime) {
                    rcdBlood.add(rcd);
                }
            }
        }
        setChartData(rcdBlood);
    }

    /**
     * description: 数据库查询获取
     *
     * @param startTime
     * @param endTime   void
     */
    @SuppressWarnings("deprecation")
    public void setOtherDataByMills(final long startTime, final long endTime) {
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        List<Rcd> rcdSugarAll = mRcdDao.queryBuilder()
                .where(RcdDao.Properties.ActionTime.between(startTime, endTime)
                        , RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())
                        , RcdDao.Properties.Deleted.notEq("0")
                        , RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)
                        , RcdDao.Properties.Content.notLike("%\"device_type\":\"4\"%")).orderAsc(RcdDao.Properties.ActionTime)
                .list();
        // Records reach onDataChanged in ascending action time.
        onDataChanged(rcdSugarAll);
    }

    @Override
    public void selectDate(DateTime dtStartTime, DateTime dtEndTime) {
        super.selectDate(dtStartTime, dtEndTime);
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        WhereCondition whereCondition;
        // Equal start and end mean a single instant, so the range is widened to the next midnight;
        // a start of 14:00 ends at 00:00 the following day.
        if (dtStartTime.isEqual(dtEndTime)) {
            DateTime newDestTime = dtStartTime.plusDays(1).withTime(0, 0, 0, 0);
            whereCondition = RcdDao.Properties.ActionTime.between(dtStartTime.getMillis(), newDestTime.getMillis());
        } else {
            whereCondition = RcdDao.Properties.ActionTime.between(dtStartTime.getMillis(), dtEndTime.getMillis());
        }
        List<Rcd> rcdBloodData = mRcdDao.queryBuilder().where(
                whereCondition
                , RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())
                , RcdDao.Properties.Deleted.notEq("0")
                , RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)
                , RcdDao.Properties.Content.notLike("%\"device_type\":\"4\"%"))
                .orderAsc(RcdDao.Properties.ActionTime).list();
        // Unlike getDataByDateType, a picked range feeds both the chart and the summary from one
        // query.
        setChartData(rcdBloodData);
        onDataChanged(rcdBloodData);
    }
}
