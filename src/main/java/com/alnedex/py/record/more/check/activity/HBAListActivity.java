/*
 * Shows glycated haemoglobin (HBA) records as a list with pinned day headers, under a header view
 * that holds an add button, a fixed advice tip and a "history" label. initData builds the header,
 * attaches the adapter and then calls getData. getData loads the records, groups them by
 * yyyy-MM-dd into mObjects, and flattens the groups into mRecordSections as header rows followed
 * by record rows. The same reload runs again whenever an EventTypeRecord with the HBA tag arrives
 * on the main thread.
 */
package com.alnedex.py.record.more.check.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.sectionlist.PinnedSectionListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.adapter.BaseAllRecordAdapter;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.py.R;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.py.record.activity.BaseAllRecordListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity
public class HBAListActivity extends BaseAllRecordListActivity {

    @Bean
    RecordUtility mRecordUtility;

    /**
     * When true, getData loads every HBA record and the nav-right button is hidden; otherwise only
     * getSpecialDateRecord's records are loaded and the back title shows the current date.
     */
    @Extra
    public boolean isPreview;//是否上一页带过来的浏览数据

    @ViewById
    PinnedSectionListView mRecordListView;

    /**
     * Kept as a field rather than a local because getData shows or hides this label after each
     * reload.
     */
    TextView mTextHeaderTip2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_hw_list);
    }

    @AfterViews
    void initData() {
        initActionBar();
        TextView headerViewTip1 = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_text_tip, null);
        mTextHeaderTip2 = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_text_tip, null);
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.view_record_check_header, null);

        // The add button lives inside the header, so its clicks reach this activity's onClick
        // through the shared listener.
        headerView.findViewById(R.id.effectLayout_add_hba).setOnClickListener(this);
        headerViewTip1.setText("糖化血红蛋白的正常值4-6 %，如果多次糖化未达标，建议您尽快咨询医生或者去医院调整治疗方案，例如启动胰岛素治疗");

        mTextHeaderTip2.setText("历史记录");
        mTextHeaderTip2.setTextColor(getResources().getColor(R.color.c_666));
        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled a second time.
        mTextHeaderTip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.size_sp_16));

        headerView.addView(headerViewTip1);
        headerView.addView(mTextHeaderTip2);


        mActionBar.setNavTitle("糖化血红蛋白");
        mActionBar.setTextNavRight("所有记录");
        //添加header
        mRecordListView.addHeaderView(headerView);


        // The header is added before setAdapter, as older ListView versions require. The adapter
        // must also exist before getData runs, because getData ends by calling
        // notifyDataSetChanged on it.
        mAllRecordAdapter = new BaseAllRecordAdapter((activity));
        mRecordListView.setAdapter(mAllRecordAdapter);
        mRecordListView.setOnItemClickListener(this);
        mAllRecordAdapter.updateData(mRecordSections);

        // In preview mode the "all records" entry is hidden; otherwise the back title shows the
        // application's current date.
        if (isPreview)
            mActionBar.hideNavRight();
        else
            mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));

        getData();

    }

    /**
     * Works in two passes: first it buckets records by day, then it emits one header row per day
     * bucket followed by that day's records. Both mRecordSections and mObjects are cleared first,
     * so repeated calls from events rebuild the list instead of appending to it.
     */
    void getData() {
        List<Rcd> records = null;
        if (isPreview) {
            records = mRecordUtility.getAllDataByType(RecordType.HBA.intVal());
        } else {
            records = mRecordUtility.getSpecialDateRecord(RecordType.HBA.intVal());
        }
        mRecordSections.clear();
        mObjects.clear();
        //按日期(yyyy-MM-dd)分组，每个分组都要变成section
        DateTime dateTime = null;
        // Any record whose action_time does not parse as epoch milliseconds is skipped by the
        // empty catch. Records on the same day are appended to one shared list in load order.
        for (Rcd rcd : records) {
            try {
                dateTime = new DateTime(Long.parseLong(rcd.getAction_time()));
                String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"));
                ArrayList<Object> ob = mObjects.get(key);
                if (CommonUtility.Utility.isNull(ob)) {
                    ob = new ArrayList<>();
                    mObjects.put(key, ob);
                }
                ob.add(rcd);
            } catch (Exception e) {

            }

        }
        //循环处理获得的数据，section变换的时候就要生成一个section头
        ArrayList<SectionRow> rows = new ArrayList<>();
        boolean isSame = false;
        Rcd tempRcd = null;
        String key, newDataKey;
        int sectionPosition = 0, listPosition = 0, counter = 0;
        SectionRow item;
        // Example, if the map yields day D1 with record A and then day D2 with records B and C:
        // header D1 gets listPosition 0 and sectionPosition 0, and A gets 1 with isFirst. Header
        // D2 gets 2 with sectionPosition 1, B gets 3 with isFirst, and C gets 4.
        for (Map.Entry<String, ArrayList<Object>> entries : mObjects.entrySet()) {
            isSame = false;
            if (mRecordSections.size() > 0) {
                SectionRow row = mRecordSections.get(mRecordSections.size() - 1);
                tempRcd = (Rcd) row.obj;
                dateTime = dateTime.withMillis(Long.parseLong(tempRcd.getAction_time()));
                key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"));
                newDataKey = entries.getKey();
                if (key.equals(newDataKey))
                    isSame = true;
                else
                    isSame = false;
            }
            // A type-1 row carries the day key as its object. Each header and the items under it
            // share one sectionPosition, while listPosition counts every row in order.
            if (!isSame) {
                key = entries.getKey();
                //1: section头
                SectionRow section = new SectionRow(1, key);
                section.sectionPosition = sectionPosition;
                section.listPosition = listPosition++;
                rows.add(section);
            }
            ArrayList<Object> object = entries.getValue();
            counter = 0;
            for (Object obj : object) {
                //0: 普通条目
                item = new SectionRow(0, obj);
                // Only the first record under each header is flagged isFirst, because counter
                // restarts at 0 for every day bucket.
                if (counter == 0) {
                    item.isFirst = true;
                }
                item.sectionPosition = sectionPosition;
                item.listPosition = listPosition++;
                rows.add(item);
                counter++;
            }
            sectionPosition++;
        }
        mRecordSections.addAll(rows);
        // The history label is visible only when at least one row was produced; an empty result
        // hides it.
        mAllRecordAdapter.notifyDataSetChanged();

        //判断是显示历史记录还是显示空view
        if (mRecordSections.size() > 0) {
            mTextHeaderTip2.setVisibility(View.VISIBLE);
        } else {
            mTextHeaderTip2.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();

        // The add button opens the HBA entry screen, and the nav-right button opens the full
        // record list filtered to the HBA type only.
        if (i == R.id.effectLayout_add_hba) {
            RcdHBAActivity_.intent(activity).start();
        } else if (i == R.id.ll_nav_right) {
            AllRecordActivity_.intent(activity).mRecordType(new int[]{RecordType.HBA.intVal()}).start();
        }
    }

    @Override
    public void onEventMainThread(EventTypeRecord event) {
        // Events for other record types are ignored; only the HBA tag triggers a full reload.
        if (event.getTag() == RecordType.HBA.intVal()) {
            getData();
        }
    }
}
