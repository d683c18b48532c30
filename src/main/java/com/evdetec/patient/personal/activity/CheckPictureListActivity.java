/*
 * Lists exam records that have pictures, reading them from local storage through RecordUtility, on
 * top of the list and paging support of BaseCheckListActivity. getData puts the filtered records
 * into JSON under mRespKey and passes them to onSuccess tagged request_5, the same path a network
 * reply takes. Preview mode loads every exam record at once and hides the date title and the
 * all-records button. Otherwise records are read page by page. An EventTypeRecord for exams clears
 * the list and loads it again.
 */
package com.evdetec.patient.personal.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.adapter.TAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.patient.activity.BaseCheckListActivity;
import com.alnedex.pd.patient.adapter.CheckPictureAdapter;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.py.record.activity.AllRecordActivity_;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class CheckPictureListActivity extends BaseCheckListActivity {

    @Bean
    RecordUtility mRecordUtility;
    @Extra
    public boolean isPreview;

    @AfterViews
    @Override
    public void initData() {
        super.initData();
        initActionBar();
        mActionBar.setNavTitle("检查单");
        // Only the paged mode shows the current date as the back title and a link to all records.
        if (!isPreview) {
            mActionBar.setNavBackTitle(mApplication.getCurrentDateTime().toString("yyyy-MM-dd"));
            mActionBar.setTextNavRight("所有记录");
        }
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap();
    }

    @Override
    public String initUrl() {
        return "";
    }

    @Override
    public TAdapter<Rcd> initAdapter() {
        CheckPictureAdapter adapter = new CheckPictureAdapter(activity);
        adapter.setOnClickListener(this);
        return adapter;
    }

    @Override
    public View initHeaderView() {
        // The header holds an add button whose clicks go to this activity's onClick, followed by a
        // tip line added under it.
        ViewGroup headerView = (ViewGroup) CommonUtility.UIUtility.inflate(activity, R.layout.view_record_add);
        ((TextView) headerView.findViewById(R.id.mTextAdd)).setText("添加检查单");
        headerView.findViewById(R.id.mEffectLayoutAdd).setOnClickListener(this);
        TextView headerViewTip = (TextView) CommonUtility.UIUtility.inflate(activity, R.layout.view_text_tip);
        headerViewTip.setText("医生建议每2到3个月做一次检查");
        headerView.addView(headerViewTip);
        return headerView;
    }

    @Override
    public void getData() {
        JSONObject result = new JSONObject();
        try {
            List<Rcd> checkListRcd;
            // Preview loads every exam record regardless of page. Otherwise only page mCurrentPage
            // is read.
            if (isPreview) {
                checkListRcd = mRecordUtility.getAllDataByType(RecordType.EXAM.intVal());
            } else {
                checkListRcd = mRecordUtility.getSpecialDateRecordByPage(mCurrentPage, false, RecordType.EXAM.intVal());
            }
            //去除没有图片的已存在的检查单记录
            List<Rcd> tempRemoveRcd = new ArrayList<>();
            for (Rcd rcd : checkListRcd) {
                if (rcd.getPicturesCount() == 0) {
                    tempRemoveRcd.add(rcd);
                }
            }
            if (!tempRemoveRcd.isEmpty()) {
                checkListRcd.removeAll(tempRemoveRcd);
            }
            // The records are serialized with Gson and parsed again, so they reach onSuccess in
            // the same JSON form a response would have.
            result.put(mRespKey, new JSONArray(CommonUtility.JSONObjectUtility.GSON.toJson(checkListRcd)));
            EventTypeRequest event = new EventTypeRequest();
            event.setTag(R.id.request_5);
            event.setData(result);
            onSuccess(event);
        } catch (JSONException e) {
            // A JSON failure is only logged, and the list gets no update.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.mEffectLayoutAdd:
                RcdCheckActivity_.intent(activity).start();
                break;
            case R.id.ll_nav_right:
                AllRecordActivity_.intent(activity).mRecordType(new int[]{RecordType.EXAM.intVal()}).start();
                break;
            // The edit icon opens the record attached to the clicked view for editing.
            case R.id.imageLoader_edit:
                Rcd rcd = (Rcd) CommonUtility.UIUtility.getObjFromView(view);
                RcdCheckActivity_.intent(activity).mRcd(rcd).start();
                break;
        }
    }

    public void onEventMainThread(EventTypeRecord event) {
        if (event.getTag() == RecordType.EXAM.intVal()) {
            // The list is cleared first so the reload does not keep stale rows.
            mDataSource.clear();
            getData();
        }
    }
}
