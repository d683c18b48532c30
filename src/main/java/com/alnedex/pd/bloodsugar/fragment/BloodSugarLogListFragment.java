package com.alnedex.pd.bloodsugar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.pullrefresh.PullToRefreshBase;
import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.R;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.record.adapter.BaseAllRecordAdapter;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of the record log: the records of some types (argument {@link #RECORD_TYPE_OBJECTS}, an
 * Object[] of RecordType values, empty for all) under a header per day, loaded a page at a time
 * (mCurrentPage) as the list is pulled down (first page again) or scrolled to its end (next
 * page), with an add button below (mLinearBottomBtn1, mEffectBtnRcd; the subclass sets it up).
 * The subclass reads a page in getData and hands it to operateData; it calls initData once the
 * arguments are read.
 */
@EFragment
public abstract class BloodSugarLogListFragment extends PDBaseFragment
        implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /** Argument: the record types shown (Object[] of RecordType values; empty for all). */
    public static final String RECORD_TYPE_OBJECTS = "RECORD_TYPE_OBJECTS";
    /** Argument: whether the page loads as soon as it is shown. */
    public static final String ISLOADING = "ISLOADING";
    /** The day headers' week days, by Joda's day of week (1 Monday .. 7 Sunday). */
    public static final HashMap<Integer, String> DAY_OF_WEEK = new HashMap<Integer, String>();

    static {
        String[] days = {"一", "二", "三", "四", "五", "六", "日"};
        for (int i = 0; i < days.length; i++) {
            DAY_OF_WEEK.put(i + 1, days[i]);
        }
    }

    @ViewById
    public PullToRefreshListView mRecordListView;
    @ViewById
    public View mLinearBottomBtn1;
    @ViewById
    public TextView mEffectBtnRcd;

    public Object[] mRecordTypeObjects = new Object[]{};
    /** The list's rows: day headers (type 1) and records (type 0). */
    public List<SectionRow> mRecordSections = new ArrayList<SectionRow>();
    /** The records of the last page read, by day key ("yyyy-MM-dd  周X"). */
    public LinkedHashMap<String, ArrayList<Object>> mObjects = new LinkedHashMap<String, ArrayList<Object>>();
    /** The page read last, from 0. */
    public int mCurrentPage;
    public BaseAllRecordAdapter mAllRecordAdapter;

    /** Reads page mCurrentPage and hands it to operateData. */
    public abstract void getData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_blood_sugar_log_list, container, false);
    }

    /** Sets the list up and reads the first page. */
    public void initData() {
        mAllRecordAdapter = new BaseAllRecordAdapter(activity);
        mAllRecordAdapter.updateData(mRecordSections);
        mRecordListView.setAdapter(mAllRecordAdapter);
        mRecordListView.setOnItemClickListener(this);
        mRecordListView.setOnRefreshListener(this);
        mRecordListView.setPullLoadEnabled(false);
        mRecordListView.setScrollLoadEnabled(true);
        mCurrentPage = 0;
        getData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage = 0;
        mRecordListView.setScrollLoadEnabled(true);
        getData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage++;
        getData();
    }

    /** The day key of a time: "yyyy-MM-dd  周X". */
    public static String getDayKey(long millis) {
        DateTime dateTime = new DateTime(millis);
        return CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", DAY_OF_WEEK.get(dateTime.getDayOfWeek()));
    }

    /**
     * Shows a page of records (newest first): the first page replaces the rows, a later one is
     * added below, continuing the last day shown without a second header.
     */
    public void operateData(List<Rcd> records) {
        mObjects.clear();
        for (Rcd rcd : records) {
            String key = getDayKey(rcd.getActionTime());
            ArrayList<Object> day = mObjects.get(key);
            if (day == null) {
                day = new ArrayList<Object>();
                mObjects.put(key, day);
            }
            day.add(rcd);
        }
        if (mCurrentPage == 0) {
            mRecordSections.clear();
        }
        String lastKey = null;
        int sectionPosition = 0;
        if (!mRecordSections.isEmpty()) {
            SectionRow last = mRecordSections.get(mRecordSections.size() - 1);
            sectionPosition = last.sectionPosition;
            if (last.obj instanceof Rcd) {
                lastKey = getDayKey(((Rcd) last.obj).getActionTime());
            }
        }
        for (Map.Entry<String, ArrayList<Object>> day : mObjects.entrySet()) {
            boolean sameDay = day.getKey().equals(lastKey);
            if (!sameDay) {
                if (!mRecordSections.isEmpty()) {
                    sectionPosition++;
                }
                SectionRow header = new SectionRow(1, day.getKey());
                header.sectionPosition = sectionPosition;
                header.listPosition = mRecordSections.size();
                mRecordSections.add(header);
            }
            boolean first = !sameDay;
            for (Object rcd : day.getValue()) {
                SectionRow row = new SectionRow(0, rcd);
                row.isFirst = first;
                row.sectionPosition = sectionPosition;
                row.listPosition = mRecordSections.size();
                mRecordSections.add(row);
                first = false;
            }
            lastKey = day.getKey();
        }
        mAllRecordAdapter.notifyDataSetChanged();
    }
}
