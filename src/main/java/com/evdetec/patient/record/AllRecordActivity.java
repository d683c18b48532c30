/*
 * Shows the user's health records as a list grouped by day, with a record-type filter and a header
 * line giving days used and the record count. Records come from one of two sources. A Bluetooth
 * list passed in by the caller is shown once, with paging and refreshing turned off. Otherwise
 * records are read from the database page by page: a pull refresh resets to page 0, and scrolling
 * loads the next page. Each page goes through getData into operateData, which turns it into day
 * header rows and item rows in the shared mRecordSections list that the adapter displays. Picking
 * a type in RecordTypeView replaces the filter, reloads from the first page and updates the title
 * and count.
 */
package com.evdetec.patient.record;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.adapter.AllRecordAdapter;
import com.evdetec.patient.record.utility.RecordUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.pullrefresh.PullToRefreshBase;
import com.alnedex.common.widget.pullrefresh.PullToRefreshListView;
import com.alnedex.common.widget.sectionlist.PinnedSectionListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.utility.RecordType;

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

/**
 * Description 全部记录页面 </br>
 *
 */
@EActivity(R.layout.activity_all_record)
public class AllRecordActivity extends BaseAllRecordListActivity implements PullToRefreshBase.OnRefreshListener<ListView>, RecordTypeView.OnRecordTypeSelectedListener {

    @ViewById(R.id.listView_all_record)
    PullToRefreshListView    mRecordListView;
    @ViewById(R.id.text_log)
    TextView                 mTextLog;
    @ViewById(R.id.recordTypeView)
    RecordTypeView           mRecordTypeView;
    /**
     * Record type codes from the caller; when they are null the filter is left empty, which the
     * title shows as all types.
     */
    @Extra
    int[]                    mRecordType;
    /**
     * Records handed in by the caller; when present they are shown as they are, and the database
     * query and paging are skipped.
     */
    @Extra
    List<Rcd>                mBluetoothRcds;
    @Bean
    RecordUtility            mRecordUtility;
    /**
     * Taken from the application's DAO session in initData and used there only to find the user's
     * earliest record.
     */
    RcdDao                   mRcdDao;

    /**
     * Maps Joda-Time day-of-week numbers to weekday characters; the base class also reads it to
     * rebuild day keys.
     */
    public final static HashMap<Integer, String>     DAY_OF_WEEK      = new HashMap<Integer, String>();
    /**
     * Maps record type codes to names for the action bar title, e.g. the ALL code gives "所有",
     * which is shown as "所有记录".
     */
    public final static HashMap<Integer, String>     TYPE_MAP         = new HashMap<>();

    /**
     * Format of the header line: the first argument is the number of days used, the second is the
     * record count.
     */
    private final String                             mLog             = "已使用%s天,记录%s条";
    /**
     * Page index for getData: pull-down resets it to 0 and load-more advances it; operateData
     * clears the existing rows only when it is 0.
     */
    private int                                      mCurrentPage     = 0;
    /**
     * 标识用户使用天数，默认为一天，所以初始化的时候，将天数（+1）
     */
    private int                                      mUseTime         = 1;
    /**
     * Current type filter as boxed values for the varargs query methods; an empty array means no
     * type is chosen.
     */
    private Object[]                                 mRecordTypeObjects;

    static {
        // Joda-Time day-of-week values: 1 = Monday ... 7 = Sunday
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
        TYPE_MAP.put(RecordType.MOOD.intVal(), "心情");
        TYPE_MAP.put(RecordType.BLDPRESSURE.intVal(), "血压");
        TYPE_MAP.put(RecordType.WH.intVal(), "体重身高");
        TYPE_MAP.put(RecordType.EXAM.intVal(), "检查");
        TYPE_MAP.put(RecordType.ALL.intVal(), "所有");
    }

    @AfterViews
    void initData() {
        initActionBar();
        mActionBar.setImageNavCenterResource(R.drawable.icon_all_record_arrow_down);
        // The DAO must be set before the earliest-record query further down.
        mRcdDao = mApplication.getDaoSession().getRcdDao();

        mRecordListView.setOnRefreshListener(this);
        // Loading more is triggered by scrolling to the end of the list rather than by pulling up.
        mRecordListView.setPullLoadEnabled(false);
        mRecordListView.setScrollLoadEnabled(true);
        mRecordListView.setOnItemClickListener(this);
        mAllRecordAdapter = new AllRecordAdapter(activity);
        mRecordListView.setAdapter(mAllRecordAdapter);
        // The adapter is given the shared mRecordSections list, which operateData and the base
        // class later change before calling notifyDataSetChanged.
        mAllRecordAdapter.updateData(mRecordSections);
        ((PinnedSectionListView) mRecordListView.getRefreshableView()).setShadowVisible(false);

        // With a Bluetooth list, refresh and loading are turned off and the log line is hidden, so
        // the list is grouped once and never reloaded; mCurrentPage stays 0, so operateData starts
        // from an empty row list.
        if (!CommonUtility.Utility.isNull(mBluetoothRcds)) {
            mRecordListView.setPullLoadEnabled(false);
            mRecordListView.setScrollLoadEnabled(false);
            mRecordListView.setPullRefreshEnabled(false);
            mTextLog.setVisibility(View.GONE);
            operateData(mBluetoothRcds);
        } else {
            mActionBar.getNavCenterLayout().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleRecordTypes();
                }
            });

            // No types passed in gives an empty filter.
            if (CommonUtility.Utility.isNull(mRecordType)) {
                mRecordTypeObjects = new Object[0];
            } else {
                // Each int is boxed so the filter has the same Object[] form that
                // onRecordTypeSelected receives.
                mRecordTypeObjects = new Object[mRecordType.length];
                for (int i = 0; i < mRecordType.length; i++) {
                    mRecordTypeObjects[i] = mRecordType[i];
                }
            }
            //去数据库里面开始便利拿到第一条数据
            Rcd firstRcd = mRcdDao.queryBuilder().where(RcdDao.Properties.Create_time.isNotNull(), RcdDao.Properties.User_id.eq(mPatient.getUserId())).limit(1).offset(0).orderAsc(RcdDao.Properties._id).unique();
            // The earliest record is the one with the lowest _id that has a create time and
            // belongs to the current user.
            if (!CommonUtility.Utility.isNull(firstRcd)) {
                // The create time is stored as a string holding a millisecond timestamp.
                Long theFirstRecordCreateTime = Long.parseLong(firstRcd.getCreate_time());
                // Whole days since that record are added to the starting 1. For a record created
                // 2.5 days ago, 216,000,000 / 86,400,000 gives 2 by integer division, so 3 days
                // are shown.
                mUseTime += (int) ((System.currentTimeMillis() - theFirstRecordCreateTime) / (1000 * 60 * 60 * 24));
            }
            updateRecordNum();
            // Triggers a pull refresh, so the first page is loaded through onPullDownToRefresh.
            mRecordListView.doPullRefreshing(true);
            mRecordTypeView.setOnRecordTypeSelectedListener(this);
            setNavTitle();
        }
    }

    /**
     * Loads page mCurrentPage with the current type filter and passes it to operateData. A page of
     * 20 or more records means more may follow; a shorter or empty page turns off loading and
     * shows the no-more-data hint in the footer.
     */
    void getData() {
        List<Rcd> records = (mRecordUtility.getSpecialDateRecordByPage(mCurrentPage, true, mRecordTypeObjects));
        // Ends the refresh or load indicator before the list is rebuilt.
        mRecordListView.doComplete();
        if (records.size() > 0 && records.size() >= 20) {
            mRecordListView.setHasMoreData(true);
        } else {
            mRecordListView.setHasMoreData(false);
            mRecordListView.getFooterLoadingLayout().setHintText("没有更多数据");
        }
        operateData(records);
    }

    /**
     * Builds list rows from one batch of records. It first groups the records in mObjects by a day
     * key made of the yyyy-MM-dd date, two spaces, 周 and the weekday character, keeping the order
     * in which they arrived. It then turns each group into a header row (type 1) followed by item
     * rows (type 0) and appends all of them to mRecordSections.
     */
    void operateData(List<Rcd> records) {

        // mObjects holds only the current batch, so groups from earlier pages are dropped.
        mObjects.clear();
        DateTime dateTime = null;
        for (Rcd rcd : records) {
            // A record whose action time is missing or not a number throws here and is skipped.
            try {
                dateTime = new DateTime(Long.parseLong(rcd.getAction_time()));
                String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", DAY_OF_WEEK.get(dateTime.getDayOfWeek()));
                ArrayList<Object> ob = mObjects.get(key);
                if (CommonUtility.Utility.isNull(ob)) {
                    ob = new ArrayList<>();
                    mObjects.put(key, ob);
                }
                ob.add(rcd);
            } catch (Exception e) {
            }
        }
        // Page 0 replaces the whole list; later pages are appended to it.
        if (mCurrentPage == 0) mRecordSections.clear();
        ArrayList<SectionRow> rows = new ArrayList<SectionRow>();
        int sectionPosition = 0, listPosition = 0;
        boolean isSame = false;
        for (Map.Entry<String, ArrayList<Object>> entries : mObjects.entrySet()) {
            isSame = false;
            // Each group's day is compared with the day of the last row already in the list. When
            // a new page continues the day on which the previous page ended, no second header is
            // added for that day.
            if (mRecordSections.size() > 0) {
                SectionRow row = mRecordSections.get(mRecordSections.size() - 1);
                Rcd tempRcd = (Rcd) row.obj;
                dateTime = dateTime.withMillis(Long.parseLong(tempRcd.getAction_time()));
                String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", DAY_OF_WEEK.get(dateTime.getDayOfWeek()));
                String newDataKey = entries.getKey();
                if (key.equals(newDataKey)) {
                    isSame = true;
                } else {
                    isSame = false;
                }
            }
            if (!isSame) {
                String key = entries.getKey();
                SectionRow section = new SectionRow(1, key);
                section.sectionPosition = sectionPosition;
                // Header and item rows share one running listPosition, and sectionPosition
                // advances once per group; both are counted from 0 within this batch.
                section.listPosition = listPosition++;
                rows.add(section);
            }
            ArrayList<Object> object = entries.getValue();
            // Starting the counter at 1 for a continued day leaves isFirst unset, so only the
            // first item under a new header is marked as first.
            int counter = isSame ? 1 : 0;
            for (Object rcd : object) {
                SectionRow item = new SectionRow(0, rcd);
                if (counter == 0) item.isFirst = true;
                item.sectionPosition = sectionPosition;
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
        // A pull-down always reloads from the first page.
        mCurrentPage = 0;
        getData();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Load-more fetches the next page, which operateData appends to the list.
        mCurrentPage += 1;
        getData();
    }

    @Override
    public void onRecordTypeSelected(Object... recordTypes) {
        // The picker's selection becomes the new filter. The list reloads, the title and count
        // follow the new filter, and the picker is toggled, which closes it while it is open.
        mRecordTypeObjects = recordTypes;
        mRecordListView.doPullRefreshing(true);
        setNavTitle();
        toggleRecordTypes();
        updateRecordNum();
    }

    /**
     * Titles the action bar from the first selected type only, or from the ALL name when none is
     * selected, and appends "记录"; e.g. a filter holding just the BLOOD code gives "血糖记录".
     */
    public void setNavTitle() {
        StringBuilder builder = new StringBuilder();
        if (mRecordTypeObjects.length == 0) {
            builder.append(TYPE_MAP.get(RecordType.ALL.intVal()));
        } else {
            // Going through toString lets any element whose text is the decimal code work as a map
            // key.
            builder.append(TYPE_MAP.get(Integer.parseInt(mRecordTypeObjects[0].toString())));
        }
        mActionBar.setNavTitle(builder.append("记录").toString());
    }

    /**
     * Opens the type picker when it is hidden and closes it when it is shown, switching the arrow
     * icon to match.
     */
    private void toggleRecordTypes(){
        if (mRecordTypeView.isShown()) {
            mRecordTypeView.dismiss();
            mActionBar.setImageNavCenterResource(R.drawable.icon_all_record_arrow_down);
        } else {
            mRecordTypeView.show();
            mActionBar.setImageNavCenterResource(R.drawable.icon_all_record_arrow_up);
        }
    }

    /**
     * Overrides the base hook: counts the records that match the current filter and shows them
     * with the days used; e.g. 3 days and 42 records give "已使用3天,记录42条".
     */
    @Override
    public void updateRecordNum() {
        long rcdCount = mRecordUtility.getRcdCountByRecordType(mRecordTypeObjects);
        mTextLog.setText(String.format(Locale.getDefault(), mLog, mUseTime, rcdCount));
    }
}
