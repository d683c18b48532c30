/*
 * Lists the user's medication reminder plans (Rmd rows from the record utility) and sends taps to
 * the editor screen. initData builds the header "add" row, binds the adapter to mDataSource and
 * loads the plans. getData refills that same list in place, so the adapter, which was handed
 * mDataSource once, sees each reload after notifyDataSetChanged. A plan whose stored JSON holds no
 * drugs is offered for removal instead of being opened. An EventTypeDrugRemind delivery triggers a
 * full reload.
 */
package com.evdetec.patient.record.drug.remind.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.record.drug.remind.adapter.DrugUseAlarmAdapter;
import com.evdetec.patient.record.drug.remind.content.TempDrugAlarmContent;
import com.evdetec.patient.record.drug.remind.event.EventTypeDrugRemind;
import com.evdetec.patient.record.utility.RecordUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_drug_use_remind_list)
public class DrugUseRemindListActivity extends WBaseActivity {
    @ViewById(R.id.listView_drug_use_remind)
    ListView mListViewDrugUseRemind;
    @Bean RecordUtility mRecordUtility;
    TextView mTextAdd;
    View mLayoutAdd;

    private DrugUseAlarmAdapter     mDrugUseAlarmAdapter;
    /**
     * Shared with the adapter by reference; it is only cleared, refilled or trimmed, never
     * replaced, so the adapter keeps seeing it.
     */
    List<Rmd> mDataSource = new ArrayList<Rmd>();
    private RmdDao mRmdDao;

    @AfterViews
    void initData(){
        initActionBar();
        mActionBar.setNavTitle("我的用药方案");

        mRmdDao = mApplication.getDaoSession().getRmdDao();

        // The header row sits above the adapter rows, and clicks on its add layout go through
        // onClick below.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_record_add_header, null);
        mTextAdd = (TextView) view.findViewById(R.id.text_add);
        mTextAdd.setText("添加用药");
        mLayoutAdd = view.findViewById(R.id.effectLayout_add);
        mLayoutAdd.setOnClickListener(this);
        mListViewDrugUseRemind.addHeaderView(view);

        mDrugUseAlarmAdapter = new DrugUseAlarmAdapter(activity);
        mDrugUseAlarmAdapter.updateData(mDataSource);
        mListViewDrugUseRemind.setAdapter(mDrugUseAlarmAdapter);
        // getData has to run after the adapter exists, because it calls notifyDataSetChanged on
        // it.
        getData();
    }

    void getData(){
        // Clearing first stops rows from being duplicated when an event calls this method again.
        mDataSource.clear();

        mDataSource.addAll(mRecordUtility.getAllRmd());
        mDrugUseAlarmAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.effectLayout_add:
                DrugUseRemindActivity_.intent(activity).start();
                break;
            default:
                break;
        }
    }

    @ItemClick(R.id.listView_drug_use_remind)
    void onItemClick(final Rmd rmd){
        if(CommonUtility.Utility.isNull(rmd)){
            DrugUseRemindActivity_.intent(activity).start();
            return;
        }

        // Gson failures are caught, so malformed JSON takes the same path as a plan with no drugs.
        TempDrugAlarmContent tempDrugAlarmContent = null;
        try {
            tempDrugAlarmContent = CommonUtility.JSONObjectUtility.GSON.fromJson(rmd.getContent(), TempDrugAlarmContent.class);
        } catch (RuntimeException e) {
            // Unreadable content is treated like a plan with no drugs.
        }
        // Null content, a null drugs list and an empty one all count as broken; e.g. content
        // {"drugs":[]} brings up the delete prompt.
        if(CommonUtility.Utility.isNull(tempDrugAlarmContent) || CommonUtility.Utility.isNull(tempDrugAlarmContent.drugs) || tempDrugAlarmContent.drugs.isEmpty()){
            final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "当前数据存在异常，是否要删除");
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row stays in the table with deleted "0", state "2" and a fresh modify
                    // time, and is removed only from the in-memory list.
                    rmd.setDeleted("0");
                    rmd.setLast_modify_time(CommonUtility.CalendarUtility.getCurrentWithoutMill());
                    rmd.setState("2");
                    mRmdDao.update(rmd);
                    mDataSource.remove(rmd);
                    mDrugUseAlarmAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
        }else {
            // A plan with at least one drug opens the editor with this Rmd passed as an extra.
            DrugUseRemindActivity_.intent(activity).mRmd(rmd).start();
        }
    }

    /**
     * Named for the event-bus convention of main-thread delivery; it reloads the whole list rather
     * than patching one row.
     */
    public void onEventMainThread(EventTypeDrugRemind eventTypeDrugRemind) {
        getData();
    }
}
