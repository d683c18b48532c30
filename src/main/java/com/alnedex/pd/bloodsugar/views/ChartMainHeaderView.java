package com.alnedex.pd.bloodsugar.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.application.BaseApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.goal.utility.ManageGoalUtility_;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.view.chart.BarChartView;
import com.alnedex.pd.view.chart.LineChartView;
import com.weltenia.charts.data.BarEntry;
import com.weltenia.charts.data.Entry;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The header of the blood sugar table: the period shown (the last {@link #PERIOD_DAYS} days up to
 * today), how many readings were high, in range and low, the control goal, and a small chart of
 * the period that shows either the readings over time ("line chart") or the three counts ("bar
 * chart"). Subclasses load the period's days in getData (one {@link SectionRow} per day, newest
 * first, its obj the day's blood sugar records) and hand them to {@link #handler2ListView}, which
 * updates the header and passes the rows on to the {@link OnDataChangedListener} (the table).
 */
public class ChartMainHeaderView extends LinearLayout implements View.OnClickListener {

    /** The days the header covers, today included. */
    public static final int PERIOD_DAYS = 30;

    private static final long DAY_MILLIS = 86400000L;

    /**
     * Told the rows of the period each time they have been loaded.
     */
    public interface OnDataChangedListener {
        void onDataChanged(List<SectionRow> dataSource);
    }

    /** The end of the period (the start of tomorrow); the subclasses walk back from it day by day. */
    protected long mStartTime;
    /** The start of the period: no day before it is loaded. */
    protected long mDeadLineTime;
    protected ManageGoalEntity mManageGoalEntity;
    protected int mBloodSugarValueHighNum;
    protected int mBloodSugarValueNormalNum;
    protected int mBloodSugarValueLowNum;

    private final TextView mTextChartDate;
    private final TextView mTextHighNum;
    private final TextView mTextNormalNum;
    private final TextView mTextLowNum;
    private final TextView mTextManageGoal;
    private final LineChartView mLineChartHeader;
    private final BarChartView mBarChartHeader;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnDataChangedListener mOnDataChangedListener;
    private long mPeriodEnd;
    private long mPeriodStart;
    private int mRecordCount;

    public ChartMainHeaderView(Context context) {
        this(context, null);
    }

    public ChartMainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_chart_main_header, this);
        mTextChartDate = (TextView) findViewById(R.id.mTextChartDate);
        mTextHighNum = (TextView) findViewById(R.id.mTextHighNum);
        mTextNormalNum = (TextView) findViewById(R.id.mTextNormalNum);
        mTextLowNum = (TextView) findViewById(R.id.mTextLowNum);
        mTextManageGoal = (TextView) findViewById(R.id.mTextManageGoal);
        mLineChartHeader = (LineChartView) findViewById(R.id.mLineChartHeader);
        mBarChartHeader = (BarChartView) findViewById(R.id.mBarChartHeader);
        mLineChartHeader.setNoDataTextDescription(getResources().getString(R.string.pd_view_chart_no_data));
        mBarChartHeader.setNoDataTextDescription(getResources().getString(R.string.pd_view_chart_no_data));
        findViewById(R.id.effectLayout_line_chart).setOnClickListener(this);
        findViewById(R.id.effectLayout_bar_chart).setOnClickListener(this);
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    /**
     * Sets the period to the last {@link #PERIOD_DAYS} days up to today and takes the current
     * control goal; subclasses then load the days.
     */
    public void getData() {
        DateTime today = ((BaseApplication) getContext().getApplicationContext()).getCurrentDateTime().withTimeAtStartOfDay();
        mStartTime = today.plusDays(1).getMillis();
        mDeadLineTime = mStartTime - PERIOD_DAYS * DAY_MILLIS;
        mPeriodEnd = mStartTime;
        mPeriodStart = mDeadLineTime;
        mManageGoalEntity = ManageGoalUtility_.getInstance_(getContext()).getManageGoalEntity();
        if (mManageGoalEntity != null) {
            setManageGoal(mManageGoalEntity.glucopenia_low, mManageGoalEntity.FBG_high, mManageGoalEntity.NFBG_high);
        }
    }

    /**
     * Shows the loaded days in the header and hands them to the listener, on the main thread
     * (the subclasses load on a background thread).
     */
    public void handler2ListView(final List<SectionRow> dataSource) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler2ListView(dataSource);
                }
            });
            return;
        }
        mTextChartDate.setText(CommonUtility.formatString(getFromDate(), " ~ ", getToDate()));

        // Each reading counts as high, in range or low by its level against the control goal.
        mBloodSugarValueHighNum = 0;
        mBloodSugarValueNormalNum = 0;
        mBloodSugarValueLowNum = 0;
        List<Entry> entries = new ArrayList<Entry>();
        for (SectionRow row : dataSource) {
            for (Object item : (List<?>) row.obj) {
                Rcd rcd = (Rcd) item;
                BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
                entries.add(new Entry(rcd.getActionTime(), content.getBloodSugarValue(), null, rcd));
                if (mManageGoalEntity != null) {
                    int level = mManageGoalEntity.getBloodSugarLevel(content.bldsugar_situation, content.getBloodSugarValue());
                    if (level > 0) {
                        mBloodSugarValueHighNum++;
                    } else if (level == 0) {
                        mBloodSugarValueNormalNum++;
                    } else {
                        mBloodSugarValueLowNum++;
                    }
                }
            }
        }
        mTextHighNum.setText(String.valueOf(mBloodSugarValueHighNum));
        mTextNormalNum.setText(String.valueOf(mBloodSugarValueNormalNum));
        mTextLowNum.setText(String.valueOf(mBloodSugarValueLowNum));
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry lhs, Entry rhs) {
                return Float.compare(lhs.getX(), rhs.getX());
            }
        });
        mRecordCount = entries.size();
        List<Integer> colors = new ArrayList<Integer>();
        for (Entry entry : entries) {
            BloodSugarContent content = ((Rcd) entry.getData()).getContent(BloodSugarContent.class);
            colors.add(mManageGoalEntity == null ? getResources().getColor(R.color.pd_view_theme)
                    : mManageGoalEntity.getBloodSugarValueColor(content.bldsugar_situation, entry.getY()));
        }
        mLineChartHeader.setAxisRange(0, 20);
        mLineChartHeader.setXRange(mPeriodStart, mPeriodEnd);
        mLineChartHeader.setData(entries, colors);

        int maxCount = Math.max(mBloodSugarValueHighNum, Math.max(mBloodSugarValueNormalNum, mBloodSugarValueLowNum));
        List<BarEntry> bars = new ArrayList<BarEntry>();
        if (maxCount > 0) {
            bars.add(new BarEntry(0, mBloodSugarValueHighNum));
            bars.add(new BarEntry(1, mBloodSugarValueNormalNum));
            bars.add(new BarEntry(2, mBloodSugarValueLowNum));
        }
        mBarChartHeader.setAxisRange(0, Math.max(1, maxCount));
        mBarChartHeader.setData(bars, Arrays.asList(getResources().getStringArray(R.array.pd_view_blood_sugar_levels)), null);

        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onDataChanged(dataSource);
        }
    }

    /** Shows the control goal: low limit, fasting high limit and non-fasting high limit (mmol/L). */
    public void setManageGoal(String glucopeniaLow, String fbgHigh, String nfbgHigh) {
        mTextManageGoal.setText(getResources().getString(R.string.pd_view_manage_goal, glucopeniaLow, fbgHigh, nfbgHigh));
        mLineChartHeader.setLimitValues(CommonUtility.Utility.formatStr2Float(glucopeniaLow, 1), CommonUtility.Utility.formatStr2Float(nfbgHigh, 1));
    }

    /** Whether the period's days hold no blood sugar record. */
    public boolean bloodSugarIsEmpty() {
        return mRecordCount == 0;
    }

    /** Takes the header off the event bus, if it is on it. */
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The first day of the period, yyyy-MM-dd. */
    public String getFromDate() {
        return new DateTime(mPeriodStart).toString("yyyy-MM-dd");
    }

    /** The last day of the period (today), yyyy-MM-dd. */
    public String getToDate() {
        return new DateTime(mPeriodEnd - 1).toString("yyyy-MM-dd");
    }

    /** The line and bar chart tabs switch the header's chart. */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.effectLayout_line_chart) {
            mLineChartHeader.setVisibility(VISIBLE);
            mBarChartHeader.setVisibility(GONE);
        } else if (id == R.id.effectLayout_bar_chart) {
            mLineChartHeader.setVisibility(GONE);
            mBarChartHeader.setVisibility(VISIBLE);
        }
    }
}
