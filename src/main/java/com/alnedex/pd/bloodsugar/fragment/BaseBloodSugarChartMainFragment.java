package com.alnedex.pd.bloodsugar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.R;
import com.alnedex.pd.bloodsugar.views.ChartMainHeaderView;
import com.alnedex.pd.bloodsugar.views.ChartTipsBarView;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The blood sugar table: the header the app gives in getHeaderView (the period, its counts and
 * chart; it loads the period's days), then one row per day with the day's reading for each
 * measuring situation and the number of random readings. A situation's cell (id view_temp_id)
 * carries its reading (or null) as the view's object, the cell's date under tag_obj1 and the
 * situation under tag_obj2; the random cell (id relative_day) carries the day's random readings
 * under tag_obj1. Cells report to the adapter's click listener (set by the app in initOther).
 * Below: the buttons mEffectBtnRcd1 (send to a doctor) and mEffectBtnRcd2 (record).
 */
@EFragment
public abstract class BaseBloodSugarChartMainFragment extends PDBaseFragment implements ChartMainHeaderView.OnDataChangedListener {

    /** The table's situations, in the day's order: before dawn, then meals, then bedtime. */
    public static final String[] SITUATIONS = {"9", "1", "2", "3", "4", "5", "6", "7"};

    @ViewById
    public ChartTipsBarView mChartTips;
    @ViewById
    public ListView mListChart;

    public ChartMainHeaderView mHeaderView;
    /** The table's days, newest first. */
    public List<SectionRow> mDataSource = new ArrayList<SectionRow>();
    public BloodSugarChartAdapter mBloodSugarChartAdapter;

    /** The table's header (it loads the days and hands them to onDataChanged). */
    public abstract ChartMainHeaderView getHeaderView();

    /** Called once the table is set up. */
    public abstract void initOther();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_blood_sugar_chart_main, container, false);
    }

    @AfterViews
    public void initChartMain() {
        mHeaderView = getHeaderView();
        mHeaderView.setOnDataChangedListener(this);
        mListChart.addHeaderView(mHeaderView, null, false);
        mListChart.addHeaderView(createTitleRow(), null, false);
        mBloodSugarChartAdapter = new BloodSugarChartAdapter(activity, mDataSource, mManageGoalEntity);
        mListChart.setAdapter(mBloodSugarChartAdapter);
        initOther();
    }

    /** The days of the period, loaded by the header: they replace the table's rows. */
    @Override
    public void onDataChanged(List<SectionRow> dataSource) {
        mDataSource.clear();
        mDataSource.addAll(dataSource);
        mBloodSugarChartAdapter.notifyDataSetChanged();
    }

    /** The row of column titles. */
    private View createTitleRow() {
        LinearLayout row = BloodSugarChartAdapter.newRow(activity);
        row.setBackgroundColor(getResources().getColor(R.color.pd_view_background));
        row.addView(BloodSugarChartAdapter.newCell(activity, "日期"));
        for (String situation : SITUATIONS) {
            row.addView(BloodSugarChartAdapter.newCell(activity, BloodSugarContent.BLOOD_SUGAR_SITUATION.get(situation)));
        }
        row.addView(BloodSugarChartAdapter.newCell(activity, "随机"));
        return row;
    }

    /**
     * The table's rows: one per day (a SectionRow whose time is the day's start, obj the day's
     * readings and extra the readings the row marks: the last of each situation, and the random
     * ones).
     */
    public static class BloodSugarChartAdapter extends BaseAdapter {

        private final Context mContext;
        private final List<SectionRow> mRows;
        private final ManageGoalEntity mGoal;
        private View.OnClickListener mOnClickListener;

        public BloodSugarChartAdapter(Context context, List<SectionRow> rows, ManageGoalEntity goal) {
            mContext = context;
            mRows = rows;
            mGoal = goal == null ? new ManageGoalEntity().initManagerGoal() : goal;
        }

        /** The listener of the cells. */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public SectionRow getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = newRow(mContext);
                row.addView(newCell(mContext, ""));
                for (int i = 0; i < SITUATIONS.length; i++) {
                    TextView cell = newCell(mContext, "");
                    cell.setId(R.id.view_temp_id);
                    row.addView(cell);
                }
                TextView random = newCell(mContext, "");
                random.setId(R.id.relative_day);
                row.addView(random);
            }
            SectionRow item = getItem(position);
            DateTime day = new DateTime(item.time).withTimeAtStartOfDay();
            ((TextView) row.getChildAt(0)).setText(day.toString("MM-dd"));

            List<Rcd> marked = item.extra instanceof List ? (List<Rcd>) item.extra : new ArrayList<Rcd>();
            for (int i = 0; i < SITUATIONS.length; i++) {
                String situation = SITUATIONS[i];
                TextView cell = (TextView) row.getChildAt(i + 1);
                Rcd reading = null;
                for (Rcd rcd : marked) {
                    if (situation.equals(rcd.getContent(BloodSugarContent.class).bldsugar_situation)) {
                        reading = rcd;
                    }
                }
                if (reading == null) {
                    cell.setText("");
                } else {
                    BloodSugarContent content = reading.getContent(BloodSugarContent.class);
                    cell.setText(content.bldsugar_value);
                    cell.setTextColor(mGoal.getBloodSugarValueColor(content.getRandomSituation(), content.getBloodSugarValue()));
                }
                String time = BloodSugarContent.BLOOD_SUGAR_AUTO_TIME.get(situation);
                DateTime cellDate = day;
                if (time != null) {
                    String[] hourMinute = time.split(":");
                    cellDate = day.withTime(Integer.parseInt(hourMinute[0]), Integer.parseInt(hourMinute[1]), 0, 0);
                }
                CommonUtility.UIUtility.setObj2View(cell, reading);
                cell.setTag(R.id.tag_obj1, cellDate);
                cell.setTag(R.id.tag_obj2, situation);
                cell.setOnClickListener(mOnClickListener);
            }

            ArrayList<Rcd> randoms = new ArrayList<Rcd>();
            if (item.obj instanceof List) {
                for (Rcd rcd : (List<Rcd>) item.obj) {
                    if (BloodSugarContent.SITUATION_RANDOM.equals(rcd.getContent(BloodSugarContent.class).bldsugar_situation)) {
                        randoms.add(rcd);
                    }
                }
            }
            TextView random = (TextView) row.getChildAt(SITUATIONS.length + 1);
            random.setText(randoms.isEmpty() ? "" : randoms.size() + "次");
            random.setTag(R.id.tag_obj1, randoms);
            random.setOnClickListener(randoms.isEmpty() ? null : mOnClickListener);
            random.setClickable(!randoms.isEmpty());
            return row;
        }

        static LinearLayout newRow(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setMinimumHeight(CommonUtility.UIUtility.dip2px(context, 44));
            return row;
        }

        static TextView newCell(Context context, String text) {
            TextView cell = new TextView(context);
            cell.setText(text);
            cell.setTextSize(12);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(context.getResources().getColor(R.color.pd_view_text_dark));
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, CommonUtility.UIUtility.dip2px(context, 44), 1f));
            return cell;
        }
    }
}
