/*
 * Lists the records of the EXAM and HBA types in one pinned-section list, with a header holding
 * two add buttons and a footer tip text. After view injection, initData builds the action bar, the
 * header, the footer and the adapter. It then calls getData, which loads the records into the
 * inherited mRecordSections list and notifies the adapter. Clicks open either add screen, or an
 * all-records screen filtered to the same two types. An EventTypeRecord with a matching tag makes
 * the list reload.
 */
package com.evdetec.patient.record.more.check.activity;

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

/**
 * 检查和糖化记录
 */
@EActivity (R.layout.activity_blood_pressure_hw_list)
public class CheckListActivity extends BaseAllRecordListActivity {

    @Bean
    RecordUtility mRecordUtility;

    @ViewById (R.id.listView_blood_pressure)
    PinnedSectionListView mRecordListView;

    @AfterViews
    void initData() {
        initActionBar();
        // Header and footer are inflated with a null parent and attached to the list before
        // setAdapter is called below.
        TextView textTip = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_text_tip, null);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.view_record_check_header, null);
        // The activity itself is the listener for both add buttons, and onClick dispatches them by
        // view id.
        inflate.findViewById(R.id.effectLayout_add_check).setOnClickListener(this);
        inflate.findViewById(R.id.effectLayout_add_hba).setOnClickListener(this);
        mActionBar.setNavTitle("检查");
        textTip.setText("医生推荐每2到3个月做一次检查哦~特别是糖化血红蛋白。糖化血红蛋白的正常值4-6 %，如果多次糖化未达标，建议您尽快咨询医生或者去医院调整治疗方案，例如启动胰岛素治疗。");

        mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
        mActionBar.setTextNavRight("所有记录");
        mRecordListView.addFooterView(textTip);
        mRecordListView.addHeaderView(inflate);
        mAllRecordAdapter = new AllRecordAdapter(activity);
        mRecordListView.setAdapter(mAllRecordAdapter);
        mRecordListView.setOnItemClickListener(this);
        // The adapter is handed mRecordSections once; getData later refills that same list in
        // place and only calls notifyDataSetChanged.
        mAllRecordAdapter.updateData(mRecordSections);
        getData();
    }

    void getData() {
        // Passing both type values fetches records of either type in a single call.
        List<Rcd> list = mRecordUtility.getSpecialDateRecord(RecordType.EXAM.intVal(), RecordType.HBA.intVal());
        // Clearing first makes each reload replace the rows instead of appending duplicates.
        mRecordSections.clear();
        for (Rcd rcd : list) {
            SectionRow sectionRow = new SectionRow(0, rcd);
            mRecordSections.add(sectionRow);
        }
        mAllRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, so the base handling happens before the cases
        // below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_nav_right:
                AllRecordActivity_.intent(activity).mRecordType(new int[]{RecordType.EXAM.intVal(), RecordType.HBA.intVal()}).start();
                break;
            case R.id.effectLayout_add_check:
                RcdCheckActivity_.intent(activity).start();
                break;
            case R.id.effectLayout_add_hba:
                RcdHBAActivity_.intent(activity).start();
                break;
        }
    }

    @Override
    public void onEventMainThread(EventTypeRecord eventTypeRecord) {
        // Events for other record types are ignored; only an EXAM or HBA tag triggers a reload.
        if (eventTypeRecord.getTag() == RecordType.EXAM.intVal() || eventTypeRecord.getTag() == RecordType.HBA.intVal()) {
            getData();
        }
    }
}
