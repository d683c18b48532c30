/*
 * Shows the first height and weight record on a card with two values. afterView sets up the card
 * and title and starts getDataByDB. getDataByDB reads records of the WH type in the background and
 * hands them to setData on the UI thread. Height goes in the first slot with a cm unit and weight
 * in the second with a KG unit. Both slots stay visible, unlike the single-value cards. An empty
 * or null list shows the empty tip. Clicks open either the entry screen or the history list,
 * depending on which area was clicked.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.hw.HWContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

@EViewGroup
public class RecordHWCardView extends BaseRecordCardView {

    public RecordHWCardView(Context context) {
        super(context);
    }

    public RecordHWCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    @Background
    public void getDataByDB() {
        List<Rcd> listRcd = getRcdData(RecordType.WH.intVal());
        setData(listRcd);
    }

    @UiThread
    public void setData(List<Rcd> listRcd) {
        if (listRcd != null && listRcd.size() > 0) {
            showDataView();
            // Only the first returned record is displayed.
            Rcd rcd = listRcd.get(0);
            HWContent content = rcd.getContent(HWContent.class);
            if (content != null) {
                // If any setter throws, the stack trace is printed and the card keeps whatever
                // parts were already written. For example, height can already be set while weight
                // is not.
                try {
                    mTextDesc.setVisibility(View.GONE);
                    // Appending an empty string turns the returned value into display text.
                    mTextA.setText(content.getHeight() + "");
                    mTextUnitA.setText("cm");
                    mTextB.setText(content.getWeight() + "");
                    mTextUnitB.setText("KG");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            setTextEmptyTip("身高体重是医生为您提供服务的基础哦~");
        }
    }

    @AfterViews
    public void afterView() {
        super.initView();
        setTitleIcon(R.drawable.icon_record_card_hw, "身高体重记录");
        getDataByDB();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLayoutOperation) {
            RcdHWActivity_.intent(getContext()).start();
            // Reports the click with a fixed action record once the entry screen has been started.
            PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1003", 260));
        } else if (v.getId() == R.id.mFlexContainer) {
            go2HistoryList(5);
        }
    }
}
