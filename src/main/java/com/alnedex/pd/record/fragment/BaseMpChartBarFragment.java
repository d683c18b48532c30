package com.alnedex.pd.record.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.view.chart.BarChartView;
import com.weltenia.charts.data.BarEntry;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A month of one kind of record as bars, one per day from mStartTime (31 days up to today), with
 * a headline figure (mTextDate its label, mTextValue, mTextUnit). The subclass sets the axis
 * (mMinValue, mMaxValue), the qualified line (mQualifiedValue) and the texts in afterViews, and in
 * getData reads the records into mRcdData and makes the bars: mEntry (x from 1), and by x the
 * labels mXLabels and the value texts mValues (index 0 unused).
 */
@EFragment
public abstract class BaseMpChartBarFragment extends PDBaseFragment {

    /** The days shown. */
    public static final int DAYS = 31;

    @ViewById
    public TextView mTextDate, mTextValue, mTextUnit;
    @ViewById
    public BarChartView mBarChart;

    public float mMaxValue, mMinValue, mQualifiedValue;
    /** The largest value of the records (bars are scaled down when it is above mMaxValue). */
    public float mMaxRcdValue;
    public ArrayList<Rcd> mRcdData = new ArrayList<Rcd>();
    public ArrayList<BarEntry> mEntry = new ArrayList<BarEntry>();
    public ArrayList<String> mXLabels = new ArrayList<String>();
    public ArrayList<String> mValues = new ArrayList<String>();
    /** The first day shown. */
    public DateTime mStartTime;

    /** Finds mMaxRcdValue in mRcdData. */
    public abstract void getMaxValue();

    /** Makes the bars of the records. */
    public abstract void Rcd2Entry(List<Rcd> rcds);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_mp_chart_bar, container, false);
    }

    /** Sets the axis up and reads the records. */
    @AfterViews
    public void afterViews() {
        initDate();
        mBarChart.setAxisRange(mMinValue, mMaxValue);
        mBarChart.setLimitValue(mQualifiedValue);
        getData();
    }

    /** The first day shown: 30 days before today. */
    public void initDate() {
        mStartTime = mApplication.getCurrentDateTime().withTimeAtStartOfDay().minusDays(DAYS - 1);
    }

    /** Draws the bars, each with its day's label and value text. */
    public void getData() {
        List<String> labels = new ArrayList<String>();
        List<String> markers = new ArrayList<String>();
        for (BarEntry entry : mEntry) {
            int x = (int) entry.getX();
            labels.add(x < mXLabels.size() ? mXLabels.get(x) : "");
            markers.add(x < mValues.size() ? mValues.get(x) : String.valueOf(entry.getY()));
        }
        mBarChart.setData(mEntry, labels, markers);
    }

    /**
     * A value above the axis scaled into it, by the largest value (so the largest reaches the
     * top).
     */
    public float setValue(float value) {
        if (mMaxRcdValue <= 0) {
            return value;
        }
        return value * mMaxValue / mMaxRcdValue;
    }

    /** A record was added, changed or deleted: the month is read again. */
    public void onEventMainThread(EventTypeRecord event) {
        if (mBarChart == null) {
            return;
        }
        mEntry.clear();
        mXLabels.clear();
        mValues.clear();
        mMaxRcdValue = 0;
        initDate();
        getData();
    }
}
