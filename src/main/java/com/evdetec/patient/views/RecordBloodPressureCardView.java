/*
 * Shows the latest blood-pressure record as systolic and diastolic readings in mmHg, or an
 * empty-state tip when there is none. afterView sets the title and icon, then starts getDataByDB.
 * Its background query hands the record list to setData, which runs on the UI thread through the
 * subclass whose name ends in an underscore. A click on the operation area opens the entry screen
 * and logs a report action, and a click on the card body opens the history list.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.pressure.BloodPressureContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

/**
 * 血压记录
 *
 */
@EViewGroup
public class RecordBloodPressureCardView extends BaseRecordCardView {

    public RecordBloodPressureCardView(Context context) {
        super(context);
    }

    public RecordBloodPressureCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    @Background
    public void getDataByDB() {
        List<Rcd> rcds = getRcdData(RecordType.BLDPRESSURE.intVal());
        setData(rcds);
    }

    @UiThread
    public void setData(List<Rcd> rcds) {
        if (rcds != null && rcds.size() > 0) {
            showDataView();
            // Only element 0 of the list is shown. If its content does not parse into
            // BloodPressureContent, the description is still set but both readings keep their
            // previous text.
            BloodPressureContent content = rcds.get(0).getContent(BloodPressureContent.class);
            mTextDesc.setText("收缩压                   舒张压");
            if (content != null) {
                try {
                    // Any exception while filling the readings is printed, and the fields not yet
                    // reached keep their old text.
                    mTextA.setText(content.getHBp() + "");
                    mTextUnitA.setText("mmHg");
                    mTextB.setText(content.getLBp() + "");
                    mTextUnitB.setText("mmHg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Both a null list and an empty list end up here.
            setTextEmptyTip("监控血压变化,谨防伴发疾病~");
        }
    }


    @AfterViews
    public void afterView() {
        super.initView();
        setTitleIcon(R.drawable.icon_record_card_blood_pressure, "血压记录");
        getDataByDB();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLayoutOperation) {
            RcdBloodPressureActivity_.intent(getContext()).start();
            PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1003", 259));
        } else if (v.getId() == R.id.mFlexContainer) {
            go2HistoryList(6);
        }
    }
}
