/*
 * Shows the latest medication or insulin record: an icon for its type, a line with the time and
 * drug name, and the dose with the medicine's unit. When there is no record it shows an
 * empty-state tip. afterView sets the title and starts getDataByDB. Its background query hands the
 * list to setData on the UI thread through the underscore subclass. Clicks open the combined drug
 * and insulin entry screen with a logged report action, or open the history list.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Medicine;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.drug.DrugContent;
import com.alnedex.pd.record.content.drug.TempDrugContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;

/**
 * 用药和胰岛素记录
 *
 */
@EViewGroup
public class RecordDrugCardView extends BaseRecordCardView {

    public RecordDrugCardView(Context context) {
        super(context);
    }

    public RecordDrugCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 用药记录查询
     */
    @Override
    @Background
    public void getDataByDB() {
        // Both type codes are queried together, so element 0 may be either kind; setData tells
        // them apart by the record's type string.
        List<Rcd> rcds = getRcdDataForDrug(new Integer[]{RecordType.DRUG.intVal(), RecordType.INSULIN.intVal()});
        setData(rcds);
    }


    @UiThread
    public void setData(List<Rcd> rcds) {
        if (rcds != null && rcds.size() > 0) {
            showDataView();
            Rcd mRcd = rcds.get(0);
            String type = mRcd.getType();
            // The icon is made visible before the type is checked, so a type matching neither code
            // leaves whatever image it already had.
            mImageDrugType.setVisibility(View.VISIBLE);
            if (RecordType.INSULIN.stringVal().equals(type)) {
                mImageDrugType.setImageResource(R.drawable.icon_record_card_zhen);
            } else if (RecordType.DRUG.stringVal().equals(type)) {
                mImageDrugType.setImageResource(R.drawable.icon_record_card_drug);
            }
            TempDrugContent tempDrugContent = mRcd.getContent(TempDrugContent.class);
            // Only the first drug entry is shown, even when the record lists several.
            DrugContent drugContent = tempDrugContent.drugs.get(0);
            if (drugContent != null) {
                // Html.fromHtml renders the font tag so the drug name gets its own colour. The
                // time is the record's action time formatted as HH:mm, while 今天 is fixed text.
                mTextDesc.setText(Html.fromHtml(CommonUtility.formatString("今天",new DateTime(mRcd.getActionTime()).toString("HH:mm")," <font color='#111'>",drugContent.getDrug_name(),"</font>")));
                Medicine medicine = drugContent.getMedicine(getContext());
                try {
                    // The dose text comes first, and the medicine's unit is appended only when
                    // getMedicine finds one; for example, dose 2 with unit 片 gives 2片.
                    StringBuilder stringBuilder = new StringBuilder(drugContent.getDrug_dose());
                    if (medicine != null) {
                        stringBuilder.append("").append(medicine.getUnit());
                    }
                    mTextA.setText(stringBuilder.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dose and unit both sit in mTextA, so the first unit label, the divider, and the
                // second value and its unit are all hidden.
                mTextUnitA.setVisibility(View.GONE);
                mViewLine.setVisibility(View.GONE);
                mTextB.setVisibility(View.GONE);
                mTextUnitB.setVisibility(View.GONE);
            }
        } else {
            // Reached for a null list as well as an empty one.
            setTextEmptyTip("还没有添加用药记录哦~");
        }
    }


    @AfterViews
    public void afterView() {
        super.initView();
        setTitleIcon(R.drawable.icon_record_card_drug, "用药记录");
        getDataByDB();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLayoutOperation) {
            RcdDrugUseAndInsulinActivity_.intent(getContext()).start();
            PYApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1003", 103));
        } else if (v.getId() == R.id.mFlexContainer) {
            go2HistoryList(3);
        }
    }
}
