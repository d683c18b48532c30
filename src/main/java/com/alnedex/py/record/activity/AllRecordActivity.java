/*
 * Shows a patient's health records as a pull-to-refresh list split into day sections, either from
 * a record list handed in or from paged queries filtered by record type. initData picks the
 * source; in the query path, a pull down reloads page 0 and scrolling to the end loads the next
 * page, both through getData, which passes each batch to operateData. operateData groups the batch
 * by day into the inherited mObjects map, then builds header and record rows into the inherited
 * mRecordSections list that the adapter shows. The text line above the list shows days since the
 * earliest record and the record count.
 */
package com.alnedex.py.record.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.pullrefresh.PullToRefreshBase;
import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.adapter.BaseAllRecordAdapter;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.py.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity public class AllRecordActivity extends BaseAllRecordListActivity implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Record type values used to filter the query; when absent, the type array is empty and the
     * title shows the all-records name.
     */
    @Extra
    int[] mRecordType;
    /**
     * When passed, these records are shown once as given, and refresh, paging and the usage text
     * are turned off.
     */
    @Extra
    ArrayList<Rcd> mBluetoothRcds;
    /**
     * Item clicks open a record only when this is true.
     */
    @Extra
    boolean isAllowItemClick = true;
    private Object[] mRecordTypeObjects;
    @ViewById
    TextView mTextLog;
    /**
     * Format with two slots: days in use, then record count, both filled in by updateRecordNum.
     */
    private final String mLog = "已使用%s天,记录%s条";
    @ViewById
    PullToRefreshListView mRecordListView;
    RcdDao mRcdDao;
    /**
     * Page index for getSpecialDateRecordByPage; page 0 makes operateData rebuild the list instead
     * of appending.
     */
    private int mCurrentPage = 0;
    @Bean
    RecordUtility mRecordUtility;
    /**
     * Days since the earliest record, counting the first day as 1; stays 1 when no record is
     * found.
     */
    private int mUseTime = 1;
    /**
     * Maps Joda day-of-week values 1 (Monday) to 7 (Sunday) to the weekday character used in
     * section keys; the base class reuses it to rebuild those keys.
     */
    public final static HashMap<Integer, String> DAY_OF_WEEK = new HashMap<>();
    /**
     * Maps record type values to display names for the title; unlisted types give null.
     */
    public static final HashMap<Integer, String> TYPE_MAP = new HashMap<>();
    static {
        DAY_OF_WEEK.put(1, "一");
        DAY_OF_WEEK.put(2, "二");
        DAY_OF_WEEK.put(3, "三");
        DAY_OF_WEEK.put(4, "四");
        DAY_OF_WEEK.put(5, "五");
        DAY_OF_WEEK.put(6, "六");
        DAY_OF_WEEK.put(7, "日");
        TYPE_MAP.put(RecordType.BLOOD.intVal(), "血糖");
        TYPE_MAP.put(RecordType.DRUG.intVal(), "用药");
        TYPE_MAP.put(RecordType.MEAL.intVal(), "饮食");
        TYPE_MAP.put(RecordType.EXERCISE.intVal(), "运动");
        TYPE_MAP.put(RecordType.HBA.intVal(), "糖化");
        TYPE_MAP.put(RecordType.BLDPRESSURE.intVal(), "血压");
        TYPE_MAP.put(RecordType.WH.intVal(), "体重身高");
        TYPE_MAP.put(RecordType.EXAM.intVal(), "检查");
        TYPE_MAP.put(RecordType.ALL.intVal(), "所有");
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_record);
    }

    @AfterViews void initData() {
        initActionBar();
        // Initial title; setNavTitle replaces it in the query path, while it stays for handed-in
        // records.
        mActionBar.setNavTitle("血糖记录");
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mRecordListView.setOnRefreshListener(this);
        // More pages load by scrolling to the end, not by pulling up.
        mRecordListView.setPullLoadEnabled(false);
        mRecordListView.setScrollLoadEnabled(true);
        if (isAllowItemClick) {
            mRecordListView.setOnItemClickListener(this);
        }
        mAllRecordAdapter = new BaseAllRecordAdapter(activity);
        mRecordListView.setAdapter(mAllRecordAdapter);
        mAllRecordAdapter.updateData(mRecordSections);
        if (!Utility.isNull(mBluetoothRcds)) {
            mRecordListView.setPullLoadEnabled(false);
            mRecordListView.setScrollLoadEnabled(false);
            mRecordListView.setPullRefreshEnabled(false);
            mTextLog.setVisibility(View.GONE);
            operateData(mBluetoothRcds);
        } else {
            // The int types are copied into an Object array for the query and count calls and for
            // setNavTitle.
            if (Utility.isNull(mRecordType)) {
                mRecordTypeObjects = new Object[] {};
            } else {
                mRecordTypeObjects = new Object[mRecordType.length];
                for (int i = 0; i < mRecordType.length; i++) {
                    mRecordTypeObjects[i] = mRecordType[i];
                }
            }
            /** 记录 最早创建时间 */
            Rcd firstRcd = mRcdDao.queryBuilder().where(RcdDao.Properties.CreateTime.isNotNull(),RcdDao.Properties.UserId.eq(mPatient.getUserId())).limit(1).offset(0)
                    .orderAsc(RcdDao.Properties._id).unique();
            // firstRcd is the user's lowest-_id record that has a create time, and its create_time
            // is read as epoch milliseconds.
            if (!Utility.isNull(firstRcd)) {
                Long theFirstRecordCreateTime = Long.parseLong(firstRcd.getCreate_time());
                // Elapsed milliseconds are divided by one day and 1 is added: 36 hours elapsed
                // gives 1 + 1 = 2 days.
                mUseTime = (int) ((System.currentTimeMillis() - theFirstRecordCreateTime) / (24 * 60 * 60 * 1000L)) + 1;
            }
            updateRecordNum();
            // The first load runs as a pull refresh rather than by calling getData directly.
            mRecordListView.doPullRefreshing(true);
            setNavTitle();
        }
    }

    /** 获取数据 */
    void getData() {
        List<Rcd> records = mRecordUtility.getSpecialDateRecordByPage(mCurrentPage, true, mRecordTypeObjects);
        mRecordListView.doComplete();
        // A batch of 20 or more means another page may exist; a batch of 19 stops paging and sets
        // the no-more-data footer hint.
        if (records.size() > 0 && records.size() >= 20) {
            mRecordListView.setHasMoreData(true);
        } else {
            mRecordListView.setHasMoreData(false);
            mRecordListView.getFooterLoadingLayout().setHintText("没有更多数据");
        }
        operateData(records);
    }

    /** 操作数据 */
    void operateData(List<Rcd> records) {
        // mObjects holds only the current batch; being a LinkedHashMap, it keeps days in the order
        // the records arrive.
        mObjects.clear();
        DateTime dateTime = null;
        for (Rcd rcd : records) {
            try {
                // action_time is read as epoch milliseconds; a record whose time fails to parse is
                // skipped by the catch.
                dateTime = new DateTime(Long.parseLong(rcd.getAction_time()));
                String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", DAY_OF_WEEK.get(dateTime.getDayOfWeek()));
                ArrayList<Object> ob = mObjects.get(key);
                if (Utility.isNull(ob)) {
                    ob = new ArrayList<>();
                    mObjects.put(key, ob);
                }
                ob.add(rcd);
            } catch (Exception ex) {
                /** 忽略异常 */
            }
        }
        // Page 0 replaces the whole list, and later pages append to it.
        if (mCurrentPage == 0) {         
        mRecordSections.clear();
        }
        ArrayList<SectionRow> rows = new ArrayList<SectionRow>();
        boolean isSame =false;
        int sectionPosition = 0;
        int listPosition = 0;
        for (Map.Entry<String, ArrayList<Object>> entries : mObjects.entrySet()) {
            isSame =false;
            // The last row already in the list is an earlier page's record; a batch day equal to
            // that record's day gets no new header, so its records continue the existing section.
            // Rows from this batch join the list only after the loop, so every group is checked
            // against that same earlier row.
            if (mRecordSections.size() > 0) {
                SectionRow row = mRecordSections.get(mRecordSections.size() - 1);
                Rcd tempRcd = (Rcd) row.obj;
                dateTime=dateTime.withMillis(Long.parseLong(tempRcd.getAction_time()));
                String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", DAY_OF_WEEK.get(dateTime.getDayOfWeek()));
                String newDataKey = entries.getKey();
                if (key.equals(newDataKey)) {
                    isSame = true;
                }else {
                    isSame = false;
                }
            }
            if (!isSame) {
                String key = entries.getKey();
                // Header rows are type 1 and carry the day key; record rows are type 0 and carry
                // an Rcd.
                SectionRow section = new SectionRow(1, key);
                section.sectionPosition = sectionPosition;
                section.listPosition = listPosition++;
                rows.add(section);
            }
            ArrayList<Object> object = entries.getValue();
            int counter = 0;
            for (Object rcd : object) {
                SectionRow item = new SectionRow(0, rcd);
                if (counter == 0) {
                    // isFirst marks the first record under each day, even when its header was
                    // skipped.
                    item.isFirst = true;
                }
                item.sectionPosition=sectionPosition;
                // listPosition counts from 0 across the rows built in this call.
                item.listPosition = listPosition++;
                rows.add(item);
                counter++;
            }
            sectionPosition++;
        }
        mRecordSections.addAll(rows);
        mAllRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull down restarts from page 0, which clears the list in operateData.
        mCurrentPage = 0;
        getData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Scrolling to the end advances one page, which operateData appends.
        mCurrentPage++;
        getData();
    }

    public void setNavTitle() {
        StringBuilder builder = new StringBuilder();
        // Only the first selected type names the title; an empty selection uses the all-records
        // name.
        if (mRecordTypeObjects.length == 0) {
            builder.append(TYPE_MAP.get(RecordType.ALL.intVal()));
        } else {
            builder.append(TYPE_MAP.get(Integer.parseInt(mRecordTypeObjects[0].toString())));
        }
        mActionBar.setNavTitle(builder.append("记录").toString());
    }
    @Override
    public void updateRecordNum() {
        // The count uses the same type filter as the list; the base class calls this again after a
        // record changes.
        long rcdCount = mRecordUtility.getRcdCountByRecordType(mRecordTypeObjects);
        mTextLog.setText(String.format(Locale.getDefault(), mLog, mUseTime, rcdCount));

    }

}
