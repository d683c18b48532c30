/*
 * Lists either blood-pressure or height-and-weight records, chosen by the mRecordType extra, with
 * an add header and a tip text. In preview mode it shows every record of that type as plain rows.
 * Otherwise it takes the records from getSpecialDateRecord and groups them under day headers in a
 * pinned-section list. initData sets up the action bar, header, tip, adapter and click listeners,
 * then calls getData. getData runs again whenever an EventTypeRecord with the same type arrives.
 */
package com.evdetec.patient.record.more;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.AllRecordActivity;
import com.evdetec.patient.record.AllRecordActivity_;
import com.evdetec.patient.record.BaseAllRecordListActivity;
import com.evdetec.patient.record.adapter.AllRecordAdapter;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.record.more.hw.activity.RcdHWActivity_;
import com.evdetec.patient.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.evdetec.patient.record.utility.RecordUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.sectionlist.PinnedSectionListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EActivity(R.layout.activity_blood_pressure_hw_list)
public class BloodPressureHWListActivity extends BaseAllRecordListActivity {

    /**
     * Sets both the data source and the layout. Preview puts the tip above the list and hides the
     * right nav button. Otherwise the tip goes below the list and the back title shows the current
     * date.
     */
    @Extra
    boolean             isPreview;
    /**
     * Compared against RecordType int values. A value that is neither blood pressure nor
     * height-weight leaves the title and texts unset, and its add button opens the height-weight
     * entry screen.
     */
    @Extra
    int                 mRecordType;
    @ViewById(R.id.listView_blood_pressure)
    PinnedSectionListView mRecordListView;

    @Bean
    RecordUtility mRecordUtility;

    TextView           mTextAdd;

    @AfterViews
    void initData() {
        initActionBar();
        mRecordListView.setShadowVisible(false);

        View headerView = LayoutInflater.from(activity).inflate(R.layout.view_record_add_header, null);
        mTextAdd = (TextView) headerView.findViewById(R.id.text_add);
        // The add area's click goes to this activity's onClick, where case effectLayout_add picks
        // the entry screen by type.
        headerView.findViewById(R.id.effectLayout_add).setOnClickListener(this);
        TextView headOrFootView = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_text_tip, null);
        headOrFootView.setClickable(false);

        if (mRecordType == RecordType.BLDPRESSURE.intVal()) {
            mActionBar.setNavTitle("血压");
            mTextAdd.setText("记录血压");
            headOrFootView.setText("推荐以下糖友间断测一次血压\n1.糖尿病合并高血压的糖友\n2.有相关家族史的糖友");
        } else if (mRecordType == RecordType.WH.intVal()) {
            mActionBar.setNavTitle("身高体重");
            mTextAdd.setText("记录身高体重");
            if (isPreview) {
                // Html.fromHtml is needed so the br and big tags display in preview; the other
                // branch uses plain text with a newline.
                headOrFootView.setText(Html.fromHtml("推荐BMI大于24的糖友每周测一次体重，小朋友一个月测一次身高体重。<br/><br/><big>历史记录</big>"));
            } else {
                headOrFootView.setText("身高体重：推荐BMI大于24的糖友每周测一次体重，小朋友一个月测一次身高体重。\nBMI=体重（公斤）/身高（米）的平方");
            }
        }
        mActionBar.setTextNavRight("所有记录");

        // Headers and footers are added before setAdapter, which older ListView versions require.
        mRecordListView.addHeaderView(headerView);
        if (isPreview) {
            mRecordListView.addHeaderView(headOrFootView);
            mActionBar.hideNavRight();
        } else {
            mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
            mRecordListView.addFooterView(headOrFootView);
        }
        mAllRecordAdapter = new AllRecordAdapter(activity);
        mRecordListView.setAdapter(mAllRecordAdapter);
        mRecordListView.setOnItemClickListener(this);
        // mRecordSections is still empty here; getData fills it and then notifies the adapter.
        mAllRecordAdapter.updateData(mRecordSections);
        getData();
    }

    void getData() {
        List<Rcd> records;
        if (isPreview) {
            records = mRecordUtility.getAllDataByType(mRecordType);
        } else {
            records = mRecordUtility.getSpecialDateRecord(mRecordType);
        }
        // Both collections are cleared on each load, so reloading after an event does not repeat
        // rows.
        mRecordSections.clear();
        mObjects.clear();
        if (!isPreview) {
            DateTime dateTime = null;
            for (Rcd rcd : records) {
                try {
                    // action_time is read as epoch milliseconds. If a record's time does not
                    // parse, the exception is caught and that record is left out.
                    dateTime = new DateTime(Long.parseLong(rcd.getAction_time()));

                    // The day key is the yyyy-MM-dd date, two spaces, a label, and the weekday
                    // text that DAY_OF_WEEK maps from Joda's weekday number 1 to 7. Records from
                    // the same day get the same key and land in one list.
                    String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", AllRecordActivity.DAY_OF_WEEK.get(dateTime.getDayOfWeek()));
                    ArrayList<Object> ob = mObjects.get(key);
                    if (CommonUtility.Utility.isNull(ob)) {
                        ob = new ArrayList<Object>();
                        mObjects.put(key, ob);
                    }
                    ob.add(rcd);
                } catch (Exception e) {
                }
            }

            ArrayList<SectionRow> rows = new ArrayList<SectionRow>();
            int sectionPosition = 0, listPosition = 0;
            for (Map.Entry<String, ArrayList<Object>> entries : mObjects.entrySet()) {
                boolean isSame = false;
                // The header for an entry is skipped only when the last row already in
                // mRecordSections falls on the same day key.
                if (mRecordSections.size() > 0) {
                    SectionRow row = mRecordSections.get(mRecordSections.size() - 1);
                    Rcd tempRcd = (Rcd) row.obj;
                    dateTime = dateTime.withMillis(Long.parseLong(tempRcd.getAction_time()));
                    String key = CommonUtility.formatString(dateTime.toString("yyyy-MM-dd"), "  周", AllRecordActivity.DAY_OF_WEEK.get(dateTime.getDayOfWeek()));

                    String newDataKey = entries.getKey();
                    if (key.equals(newDataKey)) isSame = true;
                    else isSame = false;
                }
                if (!isSame) {
                    String key = entries.getKey();
                    // Type 1 is a header row and type 0 is a record row. Rows under one header
                    // share its sectionPosition, and listPosition counts across all rows. Example:
                    // day A has two records and day B has one. That gives header 0, records 1 and
                    // 2 in section 0, then header 3 and record 4 in section 1.
                    SectionRow section = new SectionRow(1, key);
                    section.sectionPosition = sectionPosition;
                    section.listPosition = listPosition++;
                    rows.add(section);
                }

                ArrayList<Object> object = entries.getValue();
                int counter = 0;
                for (Object rcd : object) {
                    SectionRow item = new SectionRow(0, rcd);
                    // isFirst marks only the first record row in each day group.
                    if (counter == 0) item.isFirst = true;
                    item.sectionPosition = sectionPosition;
                    item.listPosition = listPosition++;
                    rows.add(item);
                    counter++;
                }
                sectionPosition++;
            }
            // Rows are collected in a local list and added in one step once all groups are built.
            mRecordSections.addAll(rows);
        } else {
            // Preview rows are all type 0, with no headers and default positions.
            for (Rcd rcd : records) {
                SectionRow row = new SectionRow(0, rcd);
                mRecordSections.add(row);
            }
        }

        // Runs in both modes so the list shows the rebuilt mRecordSections.
        mAllRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                // The all-records screen takes an array of types, so this screen's single type is
                // wrapped in a one-element array.
                AllRecordActivity_.intent(activity).mRecordType(new int[]{ mRecordType }).start();
                break;

            case R.id.effectLayout_add:
                if (mRecordType == RecordType.BLDPRESSURE.intVal()) {
                    RcdBloodPressureActivity_.intent(activity).start();
                } else {
                    RcdHWActivity_.intent(activity).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(EventTypeRecord event) {
        // Only events tagged with this screen's record type trigger a reload.
        if (event.getTag() == mRecordType) getData();
    }
}
