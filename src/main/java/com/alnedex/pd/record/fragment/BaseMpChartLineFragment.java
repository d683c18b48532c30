package com.alnedex.pd.record.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.bloodsugar.views.ChartTipsBarView;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.SGSugarRecord;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.view.chart.LineChartView;
import com.weltenia.charts.data.Entry;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * The blood sugar curve of the last {@link #DAYS} days: the readings (mRcdData) as dots in their
 * goal colours, the glucose sensor's readings (mSGSugarData) as lines, one per unbroken stretch,
 * and the latest value marked (mLastEntry), under the latest reading's date and value (mTextDate,
 * mTextValue, mTextUnit). The subclass reads the data in getData and makes the dots in Rcd2Entry
 * (mEntry with mColors); values above mMaxValue are scaled down with setValue.
 */
@EFragment
public abstract class BaseMpChartLineFragment extends PDBaseFragment {

    /** The days the curve shows, today included. */
    public static final int DAYS = 7;
    /** A gap longer than this (ms) between two sensor readings breaks their line. */
    private static final long SG_GAP = 30 * 60 * 1000L;

    @ViewById
    public LineChartView mLineChart;
    @ViewById
    public TextView mTextDate, mTextValue, mTextUnit;
    @ViewById
    public ChartTipsBarView mChartTips;

    public ArrayList<Rcd> mRcdData = new ArrayList<Rcd>();
    public ArrayList<SGSugarRecord> mSGSugarData = new ArrayList<SGSugarRecord>();
    /** The top of the value axis (mmol/L). */
    public float mMaxValue = 20f;
    /** The largest value of the data. */
    public float mMaxRcdValue;
    /** The readings' dots, with their colours (same index). */
    public ArrayList<Entry> mEntry = new ArrayList<Entry>();
    public ArrayList<Integer> mColors = new ArrayList<Integer>();
    /** All sensor readings, in time order. */
    public ArrayList<Entry> mEntry2 = new ArrayList<Entry>();
    /** The sensor readings' lines. */
    public ArrayList<ArrayList<Entry>> mSGEntryList = new ArrayList<ArrayList<Entry>>();
    /** The latest value, marked. */
    public Entry mLastEntry;

    private long mXStart, mXEnd;

    /** Makes mEntry, mColors (and the sensor lines, mLastEntry) from the data. */
    public abstract void Rcd2Entry();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_mp_chart_line, container, false);
    }

    @AfterViews
    public void afterViews() {
        mLineChart.setNoDataTextDescription("最近没有血糖记录");
        getData();
    }

    /** The time shown: the last DAYS days up to the end of today. */
    public void initDate() {
        mXEnd = mApplication.getCurrentDateTime().withTime(23, 59, 59, 999).getMillis();
        mXStart = mApplication.getCurrentDateTime().withTimeAtStartOfDay().minusDays(DAYS - 1).getMillis();
    }

    /** Draws the dots and lines that fall in the time shown, and the mark. */
    public void getData() {
        if (mXEnd == 0) {
            initDate();
        }
        List<Entry> entries = new ArrayList<Entry>();
        List<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < mEntry.size(); i++) {
            if (isShown(mEntry.get(i))) {
                entries.add(mEntry.get(i));
                colors.add(i < mColors.size() ? mColors.get(i) : getResources().getColor(R.color.pd_view_theme));
            }
        }
        mLineChart.setAxisRange(0, mMaxValue);
        mLineChart.setXRange(mXStart, mXEnd);
        if (mManageGoalEntity != null) {
            mLineChart.setLimitValues((float) mManageGoalEntity.getGlucopeniaLow(), (float) mManageGoalEntity.getNFBGHigh());
        }
        mLineChart.setData(entries, colors);
        for (ArrayList<Entry> line : mSGEntryList) {
            List<Entry> shown = new ArrayList<Entry>();
            for (Entry entry : line) {
                if (isShown(entry)) {
                    shown.add(entry);
                }
            }
            mLineChart.addLine(shown, getResources().getColor(R.color.pd_view_theme));
        }
        if (mLastEntry != null && isShown(mLastEntry)) {
            mLineChart.setFristMarker(mLastEntry);
        }
    }

    private boolean isShown(Entry entry) {
        return entry.getX() >= mXStart && entry.getX() <= mXEnd;
    }

    /** Finds mMaxRcdValue among the readings and the sensor readings. */
    public void getMaxRcdValue() {
        mMaxRcdValue = 0;
        for (Rcd rcd : mRcdData) {
            mMaxRcdValue = Math.max(mMaxRcdValue, rcd.getContent(BloodSugarContent.class).getBloodSugarValue());
        }
        for (SGSugarRecord record : mSGSugarData) {
            mMaxRcdValue = Math.max(mMaxRcdValue, parse(record.getBloodSugar()));
        }
    }

    /** A value scaled into the axis by the largest value (so the largest reaches the top). */
    public float setValue(float value) {
        if (mMaxRcdValue <= 0) {
            return value;
        }
        return value * mMaxValue / mMaxRcdValue;
    }

    /**
     * Makes the sensor readings' lines (mSGEntryList, a new line after each gap) and mEntry2.
     */
    public void initSGData() {
        mSGEntryList.clear();
        mEntry2.clear();
        ArrayList<Entry> line = null;
        long last = 0;
        for (SGSugarRecord record : mSGSugarData) {
            long time = record.getActionTime();
            float value = parse(record.getBloodSugar());
            if (mMaxRcdValue > mMaxValue) {
                value = setValue(value);
            }
            Entry entry = new Entry(time, value, null, record);
            if (line == null || time - last > SG_GAP) {
                line = new ArrayList<Entry>();
                mSGEntryList.add(line);
            }
            line.add(entry);
            mEntry2.add(entry);
            last = time;
        }
    }

    /** A record was added, changed or deleted: the curve is read again. */
    public void onEventMainThread(EventTypeRecord event) {
        if (mLineChart == null) {
            return;
        }
        mEntry.clear();
        mColors.clear();
        mSGEntryList.clear();
        mLastEntry = null;
        getData();
    }

    private static float parse(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
