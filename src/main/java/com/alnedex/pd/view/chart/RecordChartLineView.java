package com.alnedex.pd.view.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.alnedex.common.application.BaseApplication;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.weltenia.charts.data.Entry;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of one kind over the last day, 7 days or 30 days, as a line over time: blood sugar
 * (mmol/L, dots in the goal's colours, the goal's limits as dashed lines), steps, the calories or
 * the sugar of meals, or weight (kg). The value axis runs from 0 to a little above the largest
 * value shown.
 */
public class RecordChartLineView extends LineChartView {

    /** Range types of {@link #setRcdData}: the last day, the last 7 days, the last 30 days. */
    public static final int RANGE_DAY = 0;
    public static final int RANGE_WEEK = 1;
    public static final int RANGE_MONTH = 2;

    private int mRecordType;
    private boolean mIsCal;
    private ManageGoalEntity mManageGoalEntity;

    public RecordChartLineView(Context context) {
        this(context, null);
    }

    public RecordChartLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNoDataTextDescription(context.getString(R.string.pd_view_record_chart_no_data));
    }

    /**
     * The kind of records shown (a RecordType value); for meals isCal picks the calories (true) or
     * the sugar (false).
     */
    public void setType(int recordType, boolean isCal) {
        mRecordType = recordType;
        mIsCal = isCal;
    }

    /** The control goal that colours blood sugar dots and gives the limit lines. */
    public void setManageGoalEntity(ManageGoalEntity manageGoalEntity) {
        mManageGoalEntity = manageGoalEntity;
    }

    /** Shows rcds (records of the set kind, oldest first) over the range of rangeType. */
    public void setRcdData(int rangeType, List<Rcd> rcds) {
        DateTime end = ((BaseApplication) getContext().getApplicationContext()).getCurrentDateTime().withTime(23, 59, 59, 999);
        int days = rangeType == RANGE_DAY ? 1 : rangeType == RANGE_WEEK ? 7 : 30;
        setXRange(end.minusDays(days).getMillis(), end.getMillis());
        setXLabelPattern(rangeType == RANGE_DAY ? "HH:mm" : "MM-dd");

        List<Entry> entries = new ArrayList<Entry>();
        List<Integer> colors = new ArrayList<Integer>();
        float max = 0;
        if (rcds != null) {
            for (Rcd rcd : rcds) {
                float value = getValue(rcd);
                entries.add(new Entry(rcd.getActionTime(), value, null, rcd));
                colors.add(getColor(rcd, value));
                max = Math.max(max, value);
            }
        }
        if (mRecordType == RecordType.BLOOD.intVal() && mManageGoalEntity != null) {
            setLimitValues((float) mManageGoalEntity.getGlucopeniaLow(), (float) mManageGoalEntity.getNFBGHigh());
            max = Math.max(max, (float) mManageGoalEntity.getNFBGHigh());
        } else {
            setLimitValues();
        }
        setAxisRange(0, max > 0 ? max * 1.2f : 10);
        setData(entries, colors);
    }

    private float getValue(Rcd rcd) {
        if (mRecordType == RecordType.BLOOD.intVal()) {
            return rcd.getContent(BloodSugarContent.class).getBloodSugarValue();
        } else if (mRecordType == RecordType.PEDOMETER.intVal()) {
            return rcd.getContent(SportContent.class).getStepsCnt();
        } else if (mRecordType == RecordType.MEAL.intVal()) {
            FoodContent content = rcd.getContent(FoodContent.class);
            return parse(mIsCal ? content.getMeal_cal() : content.getMeal_sugar());
        } else {
            return rcd.getContent(HWContent.class).getWeight();
        }
    }

    private int getColor(Rcd rcd, float value) {
        if (mRecordType == RecordType.BLOOD.intVal() && mManageGoalEntity != null) {
            return mManageGoalEntity.getBloodSugarValueColor(rcd.getContent(BloodSugarContent.class).bldsugar_situation, value);
        }
        return getResources().getColor(R.color.pd_view_theme);
    }

    private static float parse(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
