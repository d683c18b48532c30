package com.alnedex.pd.analysis.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.view.chart.LineChartView;
import com.weltenia.charts.data.Entry;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The blood sugar report: a range (today, the last 7 or 30 days, or dates the user picks), the
 * range's readings as a chart, their figures (average, highest, lowest, how many, how many high,
 * within and below the goal), and the HbA1c estimated from the last three months' average. The
 * subclass reads the readings: it calls initView once the views are there, answers
 * getDataByDateType and selectDate, and hands the readings to setChartData, onDataChanged and
 * initHabView.
 */
@EFragment
public abstract class BaseBloodSugarReportFragment extends PDBaseFragment {

    /** Range types: today, the last 7 days, the last 30 days. */
    public static final int TYPE_TODAY = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;
    private static final int[] TYPE_DAYS = {1, 7, 30};

    @ViewById
    public TextView mTextTypeToday, mTextTypeWeek, mTextTypeMonth, mTextTypeCustom, mTextDateRange;
    @ViewById
    public LineChartView mLineChart;
    @ViewById
    public TextView mTextAverage, mTextMax, mTextMin, mTextCount, mTextRate;
    @ViewById
    public TextView mTextHighCount, mTextNormalCount, mTextLowCount, mTextHba, mTextHbaTip;

    /** The range shown, in milliseconds. */
    public long mRangeStart, mRangeEnd;

    /**
     * A range type was chosen: the subclass reads the readings of [startMills, endMills].
     */
    public abstract void getDataByDateType(int type, long startMills, long endMills);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_blood_sugar_report, container, false);
    }

    /**
     * Sets up the range buttons and the chart, showing the last 7 days.
     */
    public void initView() {
        mTextTypeToday.setOnClickListener(this);
        mTextTypeWeek.setOnClickListener(this);
        mTextTypeMonth.setOnClickListener(this);
        mTextTypeCustom.setOnClickListener(this);
        mLineChart.setNoDataTextDescription("这段时间没有血糖记录");
        mLineChart.setAxisRange(0, 20);
        if (mManageGoalEntity != null) {
            mLineChart.setLimitValues((float) mManageGoalEntity.getGlucopeniaLow(), (float) mManageGoalEntity.getNFBGHigh());
        }
        showRange(TYPE_WEEK, getStartTimeMillsByType(TYPE_WEEK), getEndTimeMills());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mTextTypeToday) {
            chooseType(TYPE_TODAY);
        } else if (id == R.id.mTextTypeWeek) {
            chooseType(TYPE_WEEK);
        } else if (id == R.id.mTextTypeMonth) {
            chooseType(TYPE_MONTH);
        } else if (id == R.id.mTextTypeCustom) {
            pickStartDate();
        } else {
            super.onClick(v);
        }
    }

    private void chooseType(int type) {
        long start = getStartTimeMillsByType(type);
        long end = getEndTimeMills();
        showRange(type, start, end);
        getDataByDateType(type, start, end);
    }

    /** The start of a range type: the start of the day 0, 6 or 29 days ago. */
    public long getStartTimeMillsByType(int type) {
        int days = TYPE_DAYS[Math.max(0, Math.min(TYPE_DAYS.length - 1, type))];
        return mApplication.getCurrentDateTime().withTimeAtStartOfDay().minusDays(days - 1).getMillis();
    }

    /** The end of the ranges: the end of today. */
    public long getEndTimeMills() {
        return mApplication.getCurrentDateTime().withTime(23, 59, 59, 999).getMillis();
    }

    /** Marks the range type (-1: dates the user picked) and shows the range's dates. */
    private void showRange(int type, long start, long end) {
        mRangeStart = start;
        mRangeEnd = end;
        mTextTypeToday.setSelected(type == TYPE_TODAY);
        mTextTypeWeek.setSelected(type == TYPE_WEEK);
        mTextTypeMonth.setSelected(type == TYPE_MONTH);
        mTextTypeCustom.setSelected(type < 0);
        mTextDateRange.setText(new DateTime(start).toString("yyyy-MM-dd") + " ~ " + new DateTime(end).toString("yyyy-MM-dd"));
    }

    private void pickStartDate() {
        DateTime today = mApplication.getCurrentDateTime();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                pickEndDate(new DateTime(year, month + 1, dayOfMonth, 0, 0));
            }
        }, today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
        dialog.setTitle("开始日期");
        dialog.getDatePicker().setMaxDate(today.getMillis());
        dialog.show();
    }

    private void pickEndDate(final DateTime start) {
        DateTime today = mApplication.getCurrentDateTime();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                DateTime end = new DateTime(year, month + 1, dayOfMonth, 0, 0);
                // One day is given as start == end; a longer range ends with its last day.
                selectDate(start, end.isEqual(start) ? start : end.withTime(23, 59, 59, 999));
            }
        }, today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
        dialog.setTitle("结束日期");
        dialog.getDatePicker().setMinDate(start.getMillis());
        dialog.getDatePicker().setMaxDate(today.getMillis());
        dialog.show();
    }

    /**
     * The user picked the range [dtStartTime, dtEndTime] (equal for one day): shows its dates;
     * the subclass reads its readings.
     */
    public void selectDate(DateTime dtStartTime, DateTime dtEndTime) {
        DateTime end = dtStartTime.isEqual(dtEndTime) ? dtStartTime.withTime(23, 59, 59, 999) : dtEndTime;
        showRange(-1, dtStartTime.getMillis(), end.getMillis());
    }

    /** Draws the readings (oldest first) over the range. */
    public void setChartData(List<Rcd> rcds) {
        List<Entry> entries = new ArrayList<Entry>();
        List<Integer> colors = new ArrayList<Integer>();
        for (Rcd rcd : rcds) {
            BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
            entries.add(new Entry(rcd.getActionTime(), content.getBloodSugarValue(), null, rcd));
            colors.add(content.getValueColor(activity));
        }
        mLineChart.setXRange(mRangeStart, mRangeEnd);
        mLineChart.setData(entries, colors);
    }

    /** Shows the figures of the range's readings. */
    public void onDataChanged(List<Rcd> rcds) {
        BloodSugarStatistics statistics = BloodSugarStatistics.ofRcds(rcds, mManageGoalEntity);
        mTextAverage.setText(statistics.format(statistics.average));
        mTextMax.setText(statistics.format(statistics.max));
        mTextMin.setText(statistics.format(statistics.min));
        mTextCount.setText(String.valueOf(statistics.count));
        mTextRate.setText(statistics.count == 0 ? "--" : statistics.getNormalRate() + "%");
        mTextHighCount.setText(String.valueOf(statistics.highCount));
        mTextNormalCount.setText(String.valueOf(statistics.normalCount));
        mTextLowCount.setText(String.valueOf(statistics.lowCount));
    }

    /**
     * The estimated HbA1c from the average blood sugar of the last three months (mmol/L), when
     * there were enough readings (hasEnoughData).
     */
    public void initHabView(boolean hasEnoughData, float averageBlood) {
        if (hasEnoughData) {
            // eAG (mmol/L) = 1.59 x HbA1c (%) - 2.59
            float hba1c = (averageBlood + 2.59f) / 1.59f;
            mTextHba.setText(String.format(Locale.getDefault(), "%.1f%%", hba1c));
            mTextHbaTip.setText(String.format(Locale.getDefault(), "由近3个月的平均血糖 %.1f mmol/L 估算", averageBlood));
        } else {
            mTextHba.setText("--");
            mTextHbaTip.setText("近3个月每月至少记录10次血糖，才能估算糖化血红蛋白");
        }
    }
}
