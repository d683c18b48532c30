/*
 * Once the views are bound, this fills the report on a background thread and shows it on the UI
 * thread. loadReport finds the current user's newest type-0 sensor reading, which fixes where the
 * window ends, and reads that window's readings oldest first. showReport then parses each value,
 * turns them into figures through BloodSugarStatistics.ofValues, and draws them as one curve. With
 * no readings, it shows the empty text, clears the range label and hands the chart an empty list.
 */
package com.alnedex.pd.analysis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.SGSugarRecord;
import com.alnedex.pd.db.entity.SGSugarRecordDao;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.view.chart.LineChartView;
import com.weltenia.charts.data.Entry;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The dynamic glucose report: the glucose sensor's readings (SGSugarRecord of type 0) of the
 * {@link #REPORT_DAYS} days up to the latest reading, as a curve, with their figures: average,
 * highest, lowest, how many, and the share of readings within, above and below the goal.
 */
@EFragment
public abstract class BaseDynamicGlucoseReportFragment extends PDBaseFragment {

    /** The days a report covers. */
    public static final int REPORT_DAYS = 14;

    @ViewById
    public TextView mTextDgRange, mTextDgEmpty;
    @ViewById
    public LineChartView mLineChart;
    @ViewById
    public TextView mTextDgAverage, mTextDgMax, mTextDgMin, mTextDgCount;
    @ViewById
    public TextView mTextDgInRange, mTextDgAbove, mTextDgBelow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_dynamic_glucose_report, container, false);
    }

    @AfterViews
    public void initReport() {
        mLineChart.setNoDataTextDescription("暂无动态血糖数据");
        mLineChart.setAxisRange(0, 20);
        if (mManageGoalEntity != null) {
            // Goal lines are drawn only when a control goal is loaded, using its hypoglycaemia low
            // and its non-fasting high.
            mLineChart.setLimitValues((float) mManageGoalEntity.getGlucopeniaLow(), (float) mManageGoalEntity.getNFBGHigh());
        }
        loadReport();
    }

    /** Reads the sensor readings of the report's days, off the main thread. */
    @Background
    public void loadReport() {
        SGSugarRecordDao dao = mApplication.getDaoSession().getSGSugarRecordDao();
        long patientId = mUserUtility.getUserEntity().getUserId();
        // Only the newest reading is needed here. Its time anchors the window, so the report ends
        // at the last sensor data rather than at today.
        SGSugarRecord latest = dao.queryBuilder().where(SGSugarRecordDao.Properties.PatientId.eq(patientId),
                SGSugarRecordDao.Properties.Type.eq(0)).orderDesc(SGSugarRecordDao.Properties.ActionTime).limit(1).unique();
        if (latest == null) {
            // With no sensor reading at all, the report shows as empty; the 0 start and end are
            // never used on that path.
            showReport(null, 0, 0);
            return;
        }
        long end = latest.getActionTime();
        // Example: REPORT_DAYS is 14, and the latest reading is on day D at 09:30. The window then
        // runs from 00:00 of day D-13 to 09:30 of day D, which is fourteen calendar days counting
        // D.
        long start = new DateTime(end).withTimeAtStartOfDay().minusDays(REPORT_DAYS - 1).getMillis();
        // greenDAO's between is inclusive at both ends, so the latest reading itself is part of
        // the list.
        List<SGSugarRecord> records = dao.queryBuilder().where(SGSugarRecordDao.Properties.PatientId.eq(patientId),
                SGSugarRecordDao.Properties.Type.eq(0), SGSugarRecordDao.Properties.ActionTime.between(start, end))
                .orderAsc(SGSugarRecordDao.Properties.ActionTime).list();
        showReport(records, start, end);
    }

    @UiThread
    public void showReport(List<SGSugarRecord> records, long start, long end) {
        // This covers both the no-reading path (null) and a window that returned nothing.
        if (records == null || records.isEmpty()) {
            mTextDgEmpty.setVisibility(View.VISIBLE);
            // The label is cleared because an earlier call may have shown a range.
            mTextDgRange.setText("");
            mLineChart.setData(new ArrayList<Entry>(), null);
            return;
        }
        mTextDgEmpty.setVisibility(View.GONE);
        mTextDgRange.setText(new DateTime(start).toString("yyyy-MM-dd") + " ~ " + new DateTime(end).toString("yyyy-MM-dd"));
        List<Entry> entries = new ArrayList<Entry>();
        List<Float> values = new ArrayList<Float>();
        for (SGSugarRecord record : records) {
            try {
                // The value is stored as a string. A reading that does not parse throws before
                // anything is added, so values and entries stay paired and count includes only
                // parsed readings.
                float value = Float.parseFloat(record.getBloodSugar());
                values.add(value);
                entries.add(new Entry(record.getActionTime(), value, null, record));
            } catch (Exception e) {
                // a reading without a number is left out
            }
        }
        // Each value is judged by the goal for the random (non-fasting) situation. A null goal
        // falls back to the default goal inside ofValues.
        BloodSugarStatistics statistics = BloodSugarStatistics.ofValues(values, mManageGoalEntity);
        mTextDgAverage.setText(statistics.format(statistics.average));
        mTextDgMax.setText(statistics.format(statistics.max));
        mTextDgMin.setText(statistics.format(statistics.min));
        mTextDgCount.setText(String.valueOf(statistics.count));
        // Each share is rounded on its own, so the three need not add up to 100. For example, one
        // reading in each class gives 33% three times, which is 99.
        mTextDgInRange.setText(percent(statistics.normalCount, statistics.count));
        mTextDgAbove.setText(percent(statistics.highCount, statistics.count));
        mTextDgBelow.setText(percent(statistics.lowCount, statistics.count));

        mLineChart.setXRange(start, end);
        // The chart is reset with an empty list before addLine. The readings are then drawn as one
        // added line in the theme colour, not with a colour per reading.
        mLineChart.setData(new ArrayList<Entry>(), null);
        mLineChart.addLine(entries, getResources().getColor(R.color.pd_view_theme));
    }

    private static String percent(int part, int whole) {
        // With no readings the text is "--" instead of a division by zero. Example: 2 of 3 gives
        // 66.67, which rounds to 67%.
        return whole == 0 ? "--" : Math.round(part * 100f / whole) + "%";
    }
}
