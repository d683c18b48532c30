/*
 * Shows the trend page as a ListView whose header view holds the period buttons, the comparison
 * figures and the chart, above a sectioned list of the period's records. loadData is the single
 * refresh path. It runs after setup, when a period button is tapped, on a record event, and on
 * return after a record was tapped. Each run recomputes both periods' BloodSugarStatistics, the
 * comparison sentence, the chart and the list rows. The adapter receives mRows once; later
 * refreshes refill that same list and call notifyDataSetChanged rather than calling updateData
 * again.
 */
package com.alnedex.pd.analysis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.R;
import com.alnedex.pd.analysis.view.AnalysisTitleView;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.record.adapter.BaseAllRecordAdapter;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.view.chart.LineChartView;
import com.weltenia.charts.data.Entry;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The blood sugar trend: the readings of the last 7 (or 30) days against the 7 (or 30) days
 * before (average, share within the goal, how many, how many high and low), the period's
 * readings as a chart, and all records of the period by day. A tapped record goes to
 * onItemClick (the app opens it); the figures are read again when the user comes back.
 */
@EFragment
public abstract class PDComparativeFragment extends PDBaseFragment {

    public ListView mListRecords;
    public BaseAllRecordAdapter mAdapter;
    /** The period's length in days: 7 or 30. */
    public int mPeriodDays = 7;

    /**
     * These are the rows handed to the adapter in initComparative. loadData clears and refills
     * this same list object.
     */
    private final List<SectionRow> mRows = new ArrayList<SectionRow>();
    /**
     * This stays null until initComparative has run, which onEventMainThread checks before
     * reloading.
     */
    private RcdDao mRcdDao;
    private View mHeader;
    private TextView mTextPeriodWeek, mTextPeriodMonth, mTextCompareResult;
    private TextView mTextAverageNow, mTextAverageLast, mTextRateNow, mTextRateLast;
    private TextView mTextCountNow, mTextCountLast, mTextHighLowNow, mTextHighLowLast;
    private LineChartView mLineChart;
    /** A record was opened: it may have been changed, so the figures are read again on return. */
    private boolean mReloadOnResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_comparative, container, false);
    }

    @AfterViews
    public void initComparative() {
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mListRecords = (ListView) getView().findViewById(R.id.mListRecords);
        // Passing the list as parent with attachToRoot false gives the header list-appropriate
        // layout params. addHeaderView does the actual attaching below.
        mHeader = LayoutInflater.from(activity).inflate(R.layout.view_pd_comparative_header, mListRecords, false);
        mTextPeriodWeek = (TextView) mHeader.findViewById(R.id.mTextPeriodWeek);
        mTextPeriodMonth = (TextView) mHeader.findViewById(R.id.mTextPeriodMonth);
        mTextCompareResult = (TextView) mHeader.findViewById(R.id.mTextCompareResult);
        mTextAverageNow = (TextView) mHeader.findViewById(R.id.mTextAverageNow);
        mTextAverageLast = (TextView) mHeader.findViewById(R.id.mTextAverageLast);
        mTextRateNow = (TextView) mHeader.findViewById(R.id.mTextRateNow);
        mTextRateLast = (TextView) mHeader.findViewById(R.id.mTextRateLast);
        mTextCountNow = (TextView) mHeader.findViewById(R.id.mTextCountNow);
        mTextCountLast = (TextView) mHeader.findViewById(R.id.mTextCountLast);
        mTextHighLowNow = (TextView) mHeader.findViewById(R.id.mTextHighLowNow);
        mTextHighLowLast = (TextView) mHeader.findViewById(R.id.mTextHighLowLast);
        mLineChart = (LineChartView) mHeader.findViewById(R.id.mLineChart);
        mLineChart.setNoDataTextDescription("这段时间没有血糖记录");
        ((AnalysisTitleView) mHeader.findViewById(R.id.mTitleRecords)).setTitle("本周期记录");
        mTextPeriodWeek.setOnClickListener(this);
        mTextPeriodMonth.setOnClickListener(this);
        // The header takes list position 0. Because the click listener uses
        // parent.getItemAtPosition, which counts header positions, positions need no manual
        // offset.
        mListRecords.addHeaderView(mHeader);
        mAdapter = new BaseAllRecordAdapter(activity);
        mListRecords.setAdapter(mAdapter);
        mAdapter.updateData(mRows);
        mListRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The header yields no SectionRow, and rows whose obj is not an Rcd fail the
                // second check, so only record rows reach onItemClick.
                if (item instanceof SectionRow && ((SectionRow) item).obj instanceof Rcd) {
                    PDComparativeFragment.this.onItemClick((Rcd) ((SectionRow) item).obj);
                }
            }
        });
        // mRcdDao and every header view are set above, and loadData needs all of them, so the
        // first load must come last.
        loadData();
    }

    /**
     * A record of the list was tapped (the app opens it). It may be changed there, so the page is
     * read again when the user comes back.
     */
    public void onItemClick(Rcd rcd) {
        // An override that opens the record must still run this, or the page will not reload on
        // return.
        mReloadOnResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReloadOnResume) {
            // The flag is cleared before loading, so a later resume without a new tap does not
            // reload again.
            mReloadOnResume = false;
            loadData();
        }
    }

    /** A record was added, changed or deleted elsewhere. */
    public void onEventMainThread(EventTypeRecord event) {
        // Events that arrive before initComparative are skipped, since neither the DAO nor the
        // views exist yet. The first loadData reads the current data anyway.
        if (mRcdDao != null) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mTextPeriodWeek) {
            mPeriodDays = 7;
            loadData();
        } else if (v.getId() == R.id.mTextPeriodMonth) {
            mPeriodDays = 30;
            loadData();
        } else {
            super.onClick(v);
        }
    }

    /** Reads the two periods' readings and the period's records and shows them. */
    public void loadData() {
        mTextPeriodWeek.setSelected(mPeriodDays == 7);
        mTextPeriodMonth.setSelected(mPeriodDays == 30);
        // End is the start of tomorrow, so today counts in full. Example with mPeriodDays 7: start
        // is 00:00 six days ago and lastStart is 00:00 thirteen days ago. The two windows meet at
        // start without overlapping, because the queries stop at end - 1.
        DateTime end = mApplication.getCurrentDateTime().withTimeAtStartOfDay().plusDays(1);
        DateTime start = end.minusDays(mPeriodDays);
        DateTime lastStart = start.minusDays(mPeriodDays);

        List<Rcd> now = queryBloodSugar(start.getMillis(), end.getMillis());
        List<Rcd> last = queryBloodSugar(lastStart.getMillis(), start.getMillis());
        // A null mManageGoalEntity makes ofRcds judge against the default goal.
        BloodSugarStatistics nowStatistics = BloodSugarStatistics.ofRcds(now, mManageGoalEntity);
        BloodSugarStatistics lastStatistics = BloodSugarStatistics.ofRcds(last, mManageGoalEntity);
        showStatistics(nowStatistics, mTextAverageNow, mTextRateNow, mTextCountNow, mTextHighLowNow);
        showStatistics(lastStatistics, mTextAverageLast, mTextRateLast, mTextCountLast, mTextHighLowLast);
        mTextCompareResult.setText(compare(nowStatistics, lastStatistics));
        showChart(now, start.getMillis(), end.getMillis());

        // Unlike queryBloodSugar, this list takes records of every type, newest first, over the
        // same half-open [start, end) window.
        List<Rcd> records = mRcdDao.queryBuilder().where(RcdDao.Properties.ActionTime.between(start.getMillis(), end.getMillis() - 1),
                RcdDao.Properties.Deleted.notEq("0"), RcdDao.Properties.UserId.eq(mPatientId))
                .orderDesc(RcdDao.Properties.ActionTime).list();
        // The list is cleared before refilling, so switching between 7 and 30 days never leaves
        // rows from the previous period.
        mRows.clear();
        mRows.addAll(BaseAllRecordAdapter.toSectionRows(records));
        mAdapter.notifyDataSetChanged();
    }

    /** The patient's blood sugar readings in [start, end), sensor readings left out, oldest first. */
    private List<Rcd> queryBloodSugar(long start, long end) {
        List<Rcd> readings = new ArrayList<Rcd>();
        // between(start, end - 1) is inclusive, which makes the window half-open [start, end). A
        // record at exactly end falls in the next window.
        for (Rcd rcd : mRcdDao.queryBuilder().where(RcdDao.Properties.ActionTime.between(start, end - 1),
                RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal()), RcdDao.Properties.Deleted.notEq("0"),
                RcdDao.Properties.UserId.eq(mPatientId)).orderAsc(RcdDao.Properties.ActionTime).list()) {
            // Readings marked continuous are dropped here. Only the remaining readings count in
            // both periods' figures and in the chart.
            if (!rcd.getContent(BloodSugarContent.class).isContinuousBlood()) {
                readings.add(rcd);
            }
        }
        return readings;
    }

    private void showStatistics(BloodSugarStatistics statistics, TextView average, TextView rate, TextView count, TextView highLow) {
        average.setText(statistics.format(statistics.average));
        rate.setText(statistics.count == 0 ? "--" : statistics.getNormalRate() + "%");
        count.setText(String.valueOf(statistics.count));
        // This shows high count, then low count, for example "3/1" for three above the goal and
        // one below.
        highLow.setText(statistics.highCount + "/" + statistics.lowCount);
    }

    /** One sentence on how this period did against the one before. */
    private String compare(BloodSugarStatistics now, BloodSugarStatistics last) {
        // With no readings in this period the message is the same whatever the period before held.
        if (now.count == 0) {
            return "这段时间没有血糖记录，坚持测血糖才能看到变化。";
        }
        if (last.count == 0) {
            return "上一周期没有血糖记录，暂时无法对比。";
        }
        // Example: an average of 7.2 now against 8.0 before gives -0.8, shown as 下降 0.8. A goal
        // rate of 60 against 50 gives +10, shown as 上升 10%. A zero average change reads 下降 0.0,
        // and a zero rate change reads 上升 0%.
        float averageChange = now.average - last.average;
        int rateChange = now.getNormalRate() - last.getNormalRate();
        return String.format(Locale.getDefault(), "平均血糖较上一周期%s %.1f mmol/L，达标率%s %d%%。",
                averageChange > 0 ? "上升" : "下降", Math.abs(averageChange),
                rateChange >= 0 ? "上升" : "下降", Math.abs(rateChange));
    }

    private void showChart(List<Rcd> rcds, long start, long end) {
        List<Entry> entries = new ArrayList<Entry>();
        List<Integer> colors = new ArrayList<Integer>();
        for (Rcd rcd : rcds) {
            BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
            entries.add(new Entry(rcd.getActionTime(), content.getBloodSugarValue(), null, rcd));
            colors.add(content.getValueColor(activity));
        }
        // The axis and goal lines are set again on every load. The goal lines are set only when a
        // goal exists, so without a goal the chart keeps whatever lines it already had.
        mLineChart.setAxisRange(0, 20);
        // The x range always spans the whole period, even when the readings cover only part of it.
        mLineChart.setXRange(start, end);
        if (mManageGoalEntity != null) {
            mLineChart.setLimitValues((float) mManageGoalEntity.getGlucopeniaLow(), (float) mManageGoalEntity.getNFBGHigh());
        }
        mLineChart.setData(entries, colors);
    }
}
