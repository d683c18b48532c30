/*
 * Shows the mood records in a pinned-section list under a header row that opens the mood editor,
 * with the action bar linking to the full record list filtered to mood. initData builds the header
 * and adapter once, then getData fills the shared mRecordSections list that the adapter already
 * holds and asks it to redraw. The same getData runs again whenever a record event tagged with the
 * mood type arrives, so a record saved in the editor shows up without reopening this screen.
 */
package com.evdetec.patient.record.more.mood.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.record.AllRecordActivity_;
import com.evdetec.patient.record.BaseAllRecordListActivity;
import com.evdetec.patient.record.adapter.AllRecordAdapter;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.record.utility.RecordUtility;
import com.alnedex.common.widget.sectionlist.PinnedSectionListView;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordType;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mood_list)
public class MoodListActivity extends BaseAllRecordListActivity {

    @ViewById(R.id.listView_mood)
    PinnedSectionListView mRecordListView;
    @Bean
    RecordUtility         mRecordUtility;

    TextView              mTextAdd;

    @AfterViews
    void initData() {
        initActionBar();

        // Inflated with no parent, so it is laid out only once the list attaches it as a header.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.view_record_mood_header, null);
        mTextAdd = (TextView) headerView.findViewById(R.id.text_add);

        mTextAdd.setText("添加您的心情");

        headerView.findViewById(R.id.effectLayout_add).setOnClickListener(this);

        mActionBar.setNavTitle("心情");
        mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
        mActionBar.setTextNavRight("所有记录");

        mAllRecordAdapter = new AllRecordAdapter(activity);

        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        mRecordListView.addHeaderView(headerView);
        mRecordListView.setAdapter(mAllRecordAdapter);
        mRecordListView.setOnItemClickListener(this);

        // The adapter gets the section list by reference, and getData then changes that same list
        // rather than passing a new one.
        mAllRecordAdapter.updateData(mRecordSections);
        getData();

    }

    void getData() {
        List<Rcd> records = mRecordUtility.getSpecialDateRecord(RecordType.MOOD.intVal());
        // Cleared first so a refresh replaces rows instead of appending duplicates; with no
        // records the list ends up empty and only the header shows.
        mRecordSections.clear();
        for (Rcd rcd : records) {
            // Every record becomes a row of section type 0, so this screen adds no section headers
            // of its own.
            SectionRow section = new SectionRow(0, rcd);
            mRecordSections.add(section);
        }

        mAllRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // super runs first so the base class still handles its own ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_nav_right:
                // Opens the full record list restricted to a single type, the mood type.
                AllRecordActivity_.intent(activity).mRecordType(new int[] { RecordType.MOOD.intVal() }).start();
                break;
            case R.id.effectLayout_add:
                // 记录心情
                RcdMoodActivity_.intent(activity).start();
                break;
        }
    }

    @Override
    public void onEventMainThread(EventTypeRecord event) {

        // Events for other record types are ignored, so only mood changes trigger a reload.
        if (event.getTag() == RecordType.MOOD.intVal()) {
            getData();
        }
    }
}
