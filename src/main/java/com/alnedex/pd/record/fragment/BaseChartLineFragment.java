package com.alnedex.pd.record.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.view.chart.LineChartView;
import com.weltenia.charts.data.Entry;

import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One kind of record over time (blood sugar, steps, a meal's heat or sugar, weight): the last
 * day, 7 or 30 days as a curve (mChartView), with the day's average. Blood sugar can be narrowed
 * to one measuring situation (filterRcds, over the 30 days). The subclass reads the records of a
 * range in setRcds (keeping them in mTodayList, mBefore7DaysList, mBefore30DaysList) and sets
 * mRecordType and mIsCal before calling initData.
 */
@EFragment
public abstract class BaseChartLineFragment extends PDBaseFragment {

    /** Range types: the last day, 7 days, 30 days. */
    public static final int TYPE_DAY = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;

    public RecordLineChartView mChartView;
    /** The RecordType value of the records shown. */
    public int mRecordType;
    /** For meals: true shows the heat, false the sugar. */
    public boolean mIsCal;
    /** The range shown. */
    public int mType;
    public List<Rcd> mTodayList, mBefore7DaysList, mBefore30DaysList;
    /** The average of the last day's values. */
    public float mAverageValue;
    /** The measuring situation shown (key its name, value its code, "-1" all), null for none. */
    public Map.Entry mCurrentEntry;

    private TextView mTextRangeDay, mTextRangeWeek, mTextRangeMonth, mTextChartTitle, mTextAverage;
    private LinearLayout mLayoutSituations;

    /** Reads the records of range type (TYPE_*), keeps them and draws them. */
    public abstract void setRcds(int type);

    /** Draws only the 30 days' blood sugar readings of the situation entry. */
    public abstract void filterRcds(Map.Entry entry);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pd_chart_line, container, false);
        mChartView = new RecordLineChartView(inflater.getContext());
        ((FrameLayout) view.findViewById(R.id.mLayoutChart)).addView(mChartView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Sets the range buttons, the title and (for blood sugar) the situations up, once the
     * subclass has set the record type.
     */
    public void initData() {
        View view = getView();
        mTextRangeDay = (TextView) view.findViewById(R.id.mTextRangeDay);
        mTextRangeWeek = (TextView) view.findViewById(R.id.mTextRangeWeek);
        mTextRangeMonth = (TextView) view.findViewById(R.id.mTextRangeMonth);
        mTextChartTitle = (TextView) view.findViewById(R.id.mTextChartTitle);
        mTextAverage = (TextView) view.findViewById(R.id.mTextAverage);
        mLayoutSituations = (LinearLayout) view.findViewById(R.id.mLayoutSituations);
        mTextRangeDay.setOnClickListener(this);
        mTextRangeWeek.setOnClickListener(this);
        mTextRangeMonth.setOnClickListener(this);
        mChartView.setManageGoalEntity(mManageGoalEntity);
        mTextChartTitle.setText(mChartView.getTitle());
        if (mRecordType == RecordType.BLOOD.intVal()) {
            addSituation("全部", "-1");
            for (String code : new String[]{"9", "1", "2", "3", "4", "5", "6", "7", "8"}) {
                addSituation(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(code), code);
            }
            mLayoutSituations.setVisibility(View.VISIBLE);
        }
        markRange();
    }

    private void addSituation(final String name, final String code) {
        TextView situation = new TextView(activity);
        situation.setText(name);
        situation.setGravity(Gravity.CENTER);
        int padding = CommonUtility.UIUtility.dip2px(activity, 10);
        situation.setPadding(padding, 0, padding, 0);
        situation.setBackgroundResource(R.drawable.pd_screens_tab_bg);
        situation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBefore30DaysList == null) {
                    setRcds(TYPE_MONTH);
                }
                mType = TYPE_MONTH;
                markRange();
                filterRcds(new AbstractMap.SimpleEntry<String, String>(name, code));
                for (int i = 0; i < mLayoutSituations.getChildCount(); i++) {
                    mLayoutSituations.getChildAt(i).setSelected(mLayoutSituations.getChildAt(i) == v);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = padding;
        mLayoutSituations.addView(situation, params);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mTextRangeDay) {
            changeDataType(TYPE_DAY);
        } else if (id == R.id.mTextRangeWeek) {
            changeDataType(TYPE_WEEK);
        } else if (id == R.id.mTextRangeMonth) {
            changeDataType(TYPE_MONTH);
        } else {
            super.onClick(v);
        }
    }

    /** Shows range type: the records kept for it, or read anew. */
    public void changeDataType(int type) {
        mType = type;
        mCurrentEntry = null;
        List<Rcd> kept = type == TYPE_DAY ? mTodayList : type == TYPE_WEEK ? mBefore7DaysList : mBefore30DaysList;
        if (kept == null) {
            setRcds(type);
        } else {
            mChartView.setRcdData(type, kept);
        }
        if (mLayoutSituations != null) {
            for (int i = 0; i < mLayoutSituations.getChildCount(); i++) {
                mLayoutSituations.getChildAt(i).setSelected(false);
            }
        }
        markRange();
    }

    /** The records changed: range type is read anew. */
    public void changeDataTypeByRefresh(int type) {
        setRcds(type);
        markRange();
    }

    /** A record was added, changed or deleted. */
    public void onEventMainThread(EventTypeRecord event) {
        if (mTextRangeDay != null) {
            changeDataTypeByRefresh(mType);
        }
    }

    private void markRange() {
        if (mTextRangeDay == null) {
            return;
        }
        mTextRangeDay.setSelected(mType == TYPE_DAY);
        mTextRangeWeek.setSelected(mType == TYPE_WEEK);
        mTextRangeMonth.setSelected(mType == TYPE_MONTH);
        mTextAverage.setText(String.format(Locale.getDefault(), "今日平均：%.1f %s", mAverageValue, mChartView.getUnit()));
    }

    /** The average of the records' charted values; 0 without records. */
    public float getAverageValue(List<Rcd> rcds) {
        if (rcds == null || rcds.isEmpty()) {
            return 0;
        }
        float total = 0;
        for (Rcd rcd : rcds) {
            total += mChartView.getValue(rcd);
        }
        return total / rcds.size();
    }

    /**
     * The curve of one kind of record over the last day, 7 or 30 days: each record a dot (blood
     * sugar coloured against the goal) at its time.
     */
    public static class RecordLineChartView extends LineChartView {

        private static final int[] RANGE_DAYS = {1, 7, 30};

        private int mRecordType;
        private boolean mIsCal;
        private ManageGoalEntity mGoal = new ManageGoalEntity().initManagerGoal();

        public RecordLineChartView(Context context) {
            super(context);
            setNoDataTextDescription("这段时间没有记录");
        }

        /** The kind of record shown, and for meals heat (true) or sugar (false). */
        public void setType(int recordType, boolean isCal) {
            mRecordType = recordType;
            mIsCal = isCal;
        }

        /** The goal blood sugar is judged against (null: the default goal). */
        public void setManageGoalEntity(ManageGoalEntity goal) {
            mGoal = goal == null ? new ManageGoalEntity().initManagerGoal() : goal;
            if (mRecordType == RecordType.BLOOD.intVal()) {
                setLimitValues((float) mGoal.getGlucopeniaLow(), (float) mGoal.getNFBGHigh());
            }
        }

        /** Draws the records (oldest first) over range type (0 a day, 1 7 days, 2 30 days). */
        public void setRcdData(int type, List<Rcd> rcds) {
            if (rcds == null) {
                rcds = new ArrayList<Rcd>();
            }
            DateTime end = DateTime.now().withTime(23, 59, 59, 999);
            int days = RANGE_DAYS[Math.max(0, Math.min(RANGE_DAYS.length - 1, type))];
            List<Entry> entries = new ArrayList<Entry>();
            List<Integer> colors = new ArrayList<Integer>();
            float max = 0;
            for (Rcd rcd : rcds) {
                float value = getValue(rcd);
                max = Math.max(max, value);
                entries.add(new Entry(rcd.getActionTime(), value, null, rcd));
                if (mRecordType == RecordType.BLOOD.intVal()) {
                    BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
                    colors.add(mGoal.getBloodSugarValueColor(content.getRandomSituation(), value));
                } else {
                    colors.add(getResources().getColor(R.color.pd_view_theme));
                }
            }
            setAxisRange(0, Math.max(getDefaultMax(), max * 1.2f));
            setXRange(end.minusDays(days).getMillis(), end.getMillis());
            if (mRecordType == RecordType.BLOOD.intVal()) {
                setLimitValues((float) mGoal.getGlucopeniaLow(), (float) mGoal.getNFBGHigh());
            }
            setData(entries, colors);
        }

        /** The value of a record this chart shows. */
        public float getValue(Rcd rcd) {
            try {
                if (mRecordType == RecordType.BLOOD.intVal()) {
                    return rcd.getContent(BloodSugarContent.class).getBloodSugarValue();
                } else if (mRecordType == RecordType.PEDOMETER.intVal()) {
                    return rcd.getContent(SportContent.class).getStepsCnt();
                } else if (mRecordType == RecordType.EXERCISE.intVal()) {
                    return Float.parseFloat(rcd.getContent(SportContent.class).exercise_duration);
                } else if (mRecordType == RecordType.MEAL.intVal()) {
                    FoodContent content = rcd.getContent(FoodContent.class);
                    return Float.parseFloat(mIsCal ? content.meal_cal : content.meal_sugar);
                } else if (mRecordType == RecordType.WH.intVal()) {
                    return rcd.getContent(HWContent.class).getWeight();
                }
            } catch (Exception e) {
                // a record without a number counts as 0
            }
            return 0;
        }

        /** The chart's title. */
        public String getTitle() {
            if (mRecordType == RecordType.BLOOD.intVal()) return "血糖";
            if (mRecordType == RecordType.PEDOMETER.intVal()) return "步数";
            if (mRecordType == RecordType.EXERCISE.intVal()) return "运动时长";
            if (mRecordType == RecordType.MEAL.intVal()) return mIsCal ? "饮食热量" : "饮食含糖量";
            if (mRecordType == RecordType.WH.intVal()) return "体重";
            return "记录";
        }

        /** The unit of the values. */
        public String getUnit() {
            if (mRecordType == RecordType.BLOOD.intVal()) return "mmol/L";
            if (mRecordType == RecordType.PEDOMETER.intVal()) return "步";
            if (mRecordType == RecordType.EXERCISE.intVal()) return "分钟";
            if (mRecordType == RecordType.MEAL.intVal()) return mIsCal ? "千卡" : "克";
            if (mRecordType == RecordType.WH.intVal()) return "kg";
            return "";
        }

        private float getDefaultMax() {
            if (mRecordType == RecordType.BLOOD.intVal()) return 20;
            if (mRecordType == RecordType.PEDOMETER.intVal()) return 15000;
            if (mRecordType == RecordType.EXERCISE.intVal()) return 120;
            if (mRecordType == RecordType.MEAL.intVal()) return mIsCal ? 1000 : 150;
            if (mRecordType == RecordType.WH.intVal()) return 100;
            return 10;
        }
    }
}
