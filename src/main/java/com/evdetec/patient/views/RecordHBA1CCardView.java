/*
 * Shows the first glycated hemoglobin record on a card. afterView sets up the base card and its
 * title, then starts getDataByDB, which reads records of the HBA type off the UI thread and passes
 * them to setData on the UI thread. setData fills only the first value slot, with a percent unit,
 * and hides the second slot and the divider. A null or empty list shows the empty tip instead. A
 * click on the operation area opens the entry screen, and a click on the content area opens the
 * history list.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.check.HBAContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.more.check.activity.RcdHBAActivity_;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

@EViewGroup
public class RecordHBA1CCardView extends
        BaseRecordCardView {

    public RecordHBA1CCardView(Context context) {
        super(context);
    }

    public RecordHBA1CCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    @Background
    public void getDataByDB() {
        // @Background keeps the store read off the UI thread, and setData then returns to it
        // through @UiThread.
        List<Rcd> listRcd = getRcdData(RecordType.HBA.intVal());
        setData(listRcd);
    }

    @UiThread
    public void setData(List<Rcd> listRcd) {
        if (listRcd != null && listRcd.size() > 0) {
            showDataView();
            // Only the first entry is shown, so the order that getRcdData returns decides which
            // record appears.
            Rcd rcd = listRcd.get(0);
            HBAContent content = rcd.getContent(HBAContent.class);
            mTextDesc.setVisibility(View.GONE);
            // If the content does not parse to HBAContent, the data view is still shown with the
            // description hidden, but the value texts are left as they were.
            if (content != null) {
                mTextA.setText(content.hba1c);
                mTextUnitA.setText("%");
                mViewLine.setVisibility(View.GONE);
                mTextB.setVisibility(View.GONE);
                mTextUnitB.setVisibility(View.GONE);
            }
        } else {
            setTextEmptyTip("还没有添加糖化血红蛋白记录哦~");
        }
    }

    @AfterViews
    public void afterView() {
        super.initView();
        setTitleIcon(R.drawable.icon_record_card_hba1c, "糖化血红蛋白记录");
        // The load is started last, after the card and its title are set up, so the result arrives
        // to a finished card.
        getDataByDB();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLayoutOperation) {
            RcdHBAActivity_.intent(getContext()).start();
            // The click is reported with a fixed action record after the entry screen has been
            // started.
            PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1003", 261));
        } else if (v.getId() == R.id.mFlexContainer) {
            go2HistoryList(7);
        }
    }
}
