/*
 * Lists blood pressure or height and weight records, chosen by the mRecordType extra, with an add
 * button in a list header and a tip text. With isPreview set, getData loads every record of the
 * type and groups the records by day under section header rows. Without it, getData loads the
 * records from getSpecialDateRecord and shows them as plain rows. The add button opens the
 * matching entry screen, and the right nav button opens the full record list. An EventTypeRecord
 * whose tag matches the type reloads the list.
 */
package com.alnedex.py.record.more;

import android.os.Bundle;
import android.text.Html;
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
import com.alnedex.py.record.activity.AllRecordActivity;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.py.record.activity.BaseAllRecordListActivity;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.py.record.more.pressure.activity.RcdBloodPressureActivity_;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * ClassName : BloodPressureHWListActivity
 * Description : 血压和身高体重
 */
@EActivity
public class BloodPressureHWListActivity extends BaseAllRecordListActivity {

    @ViewById PinnedSectionListView mRecordListView;
    /**
     * Compared against BLDPRESSURE and WH; any other value leaves the titles and tip unset, and
     * onClick then opens the height and weight entry screen.
     */
    @Extra int mRecordType;
    TextView mTextAdd;
    /**
     * Switches between the grouped full history (header tip, no right nav button) and the flat
     * list with a date back title and a footer tip.
     */
    @Extra boolean isPreview;

    @Bean RecordUtility mRecordUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_hw_list);
    }

    @AfterViews void initData() {
        initActionBar();
        LayoutInflater inflater = LayoutInflater.from(activity);

        ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.view_record_add, null);
        mTextAdd = (TextView) headerView.findViewById(R.id.mTextAdd);
        headerView.findViewById(R.id.mEffectLayoutAdd).setOnClickListener(this);
        TextView headOrFootView = (TextView) inflater.inflate(R.layout.view_text_tip, null);
        headOrFootView.setClickable(false);
        // The tip view is filled here but only added to the list further down, either as a header
        // or as a footer.
        if (mRecordType == (RecordType.BLDPRESSURE.intVal())) {
            mActionBar.setNavTitle("血压");
            mTextAdd.setText("记录血压");
            headOrFootView.setText("推荐以下糖友间断测一次血压\n1.糖尿病合并高血压的糖友\n2.有相关家族史的糖友");
        } else if (mRecordType == (RecordType.WH.intVal())){
            mActionBar.setNavTitle("身高体重");
            mTextAdd.setText("记身高体重");
            if(isPreview){
                // Html.fromHtml makes the br tags into line breaks and the big tag into larger
                // text, so this tip ends in a history heading above the records.
                headOrFootView.setText(Html.fromHtml("推荐BMI大于24的糖友每周测一次体重，小朋友一个月测一次身高体重。<br/><br/><big>历史记录</big>"));
            }else{
                headOrFootView.setText("身高体重：推荐BMI大于24的糖友每周测一次体重，小朋友一个月测一次身高体重。\nBMI=体重（公斤）/身高（米）的平方");
            }
        }
        mActionBar.setTextNavRight("所有记录");

        mRecordListView.addHeaderView(headerView);
        if(isPreview) {
            mRecordListView.addHeaderView(headOrFootView);
            mActionBar.hideNavRight();
        }else{
            // In list mode the back title shows the application's current date, formatted as
            // year-month-day.
            mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
            mRecordListView.addFooterView(headOrFootView);
        }

        mAllRecordAdapter = new BaseAllRecordAdapter(activity);
        mRecordListView.setAdapter(mAllRecordAdapter);
        mRecordListView.setOnItemClickListener(this);
        // getData refills mRecordSections in place rather than replacing it, and then calls
        // notifyDataSetChanged.
        mAllRecordAdapter.updateData(mRecordSections);
        getData();

        findViewById(R.id.mEffectLayoutAdd).setOnClickListener(this);
    }

    void getData() {
        List<Rcd> records = null;
        if(isPreview){
            records = mRecordUtility.getAllDataByType(mRecordType);
        }else{
            records = mRecordUtility.getSpecialDateRecord(new Integer[]{Integer.valueOf(mRecordType)});
        }
        // Both collections are cleared first, so a reload caused by an event rebuilds the list
        // instead of adding duplicates.
        mRecordSections.clear();
        mObjects.clear();
        if(isPreview){
            DateTime dateTime = null;
            for (Rcd rcd : records) {
                try {
                    // action_time is parsed as epoch milliseconds; any record whose value fails to
                    // parse lands in the empty catch and is left out of the list.
                    dateTime = new DateTime(Long.parseLong((rcd.getAction_time())));
                    // The group key is the day in yyyy-MM-dd, two spaces and 周, then the
                    // DAY_OF_WEEK entry for Joda's day number (1 is Monday, 7 is Sunday); records
                    // from the same day share one list, kept in load order.
                    String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", AllRecordActivity.DAY_OF_WEEK.get(dateTime.getDayOfWeek()));
                    ArrayList<Object> ob = mObjects.get(key);
                    if (CommonUtility.Utility.isNull(ob)) {
                        ob = new ArrayList<>();
                        mObjects.put(key, ob);
                    }
                    ob.add(rcd);
                } catch (Exception e) {
                }
            }
            ArrayList<SectionRow> rows = new ArrayList<>();
            int sectionPosition = 0;
            int listPosition = 0;
            for (Map.Entry<String, ArrayList<Object>> entries : mObjects.entrySet()) {
                boolean isSame = false;
                if (mRecordSections.size() > 0) {
                    SectionRow row = mRecordSections.get(mRecordSections.size() - 1);
                    Rcd tempRcd = (Rcd) row.obj;
                    dateTime = dateTime.withMillis(Long.parseLong(tempRcd.getAction_time()));
                    String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", AllRecordActivity.DAY_OF_WEEK.get(dateTime.getDayOfWeek()));
                    String newDataKey = entries.getKey();
                    if (key.equals(newDataKey)) {
                        isSame = true;
                    } else {
                        isSame = false;
                    }
                }
                if (!isSame) {
                    String key = entries.getKey();
                    // 1: section header row
                    SectionRow section = new SectionRow(1, key);
                    section.sectionPosition = sectionPosition;
                    section.listPosition = listPosition++;
                    rows.add(section);
                }
                ArrayList<Object> object = entries.getValue();
                int counter = 0;
                for (Object rcd : object) {
                    // 0: record item row
                    SectionRow item = new SectionRow(0, rcd);
                    // isFirst flags only the first record under each day's header for the adapter.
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
            // The rows are collected separately and then added in one step, just before the
            // adapter is notified.
            mRecordSections.addAll(rows);
        }else {
            // List mode builds record rows only, with no headers and no section or list positions
            // set.
            for (Rcd rcd : records) {
                SectionRow row = new SectionRow(0, rcd);
                mRecordSections.add(row);
            }
        }
        mAllRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; after that, only the add button and the right
        // nav button are handled here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.mEffectLayoutAdd) {
            if (mRecordType == RecordType.BLDPRESSURE.intVal()) {
                RcdBloodPressureActivity_.intent(activity).start();
            } else {
                RcdHWActivity_.intent(activity).start();
            }
        } else if (id == R.id.ll_nav_right) {
            // The full record screen receives a one-element type array, so it shows only this
            // screen's record type.
            AllRecordActivity_.intent(activity).mRecordType(new int[]{mRecordType}).start();
        }

    }

    @Override
    public void onEventMainThread(EventTypeRecord event) {
        // Events tagged with another record type are ignored, so the list reloads only for its own
        // type.
        if(event.getTag() == mRecordType){
            getData();
        }
    }
}
