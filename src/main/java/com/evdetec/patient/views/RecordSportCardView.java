/*
 * Shows the first exercise record on a card. The description gives the record's time of day in
 * HH:mm, the first slot shows the exercise name with its unit hidden, and the second slot shows
 * the duration with a minutes unit. afterView sets up the card, title, typeface and a top margin
 * on the second value before it starts the load. getDataByDB reads records of the EXERCISE type in
 * the background and hands them to setData on the UI thread. An empty or null list shows the empty
 * tip. Clicks open the sport entry screen or the history list.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.sport.SportContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;

@EViewGroup
public class RecordSportCardView extends BaseRecordCardView {

    public RecordSportCardView(Context context) {
        super(context);
    }

    public RecordSportCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    @Background
    public void getDataByDB() {
        List<Rcd> listRcd = getRcdData(RecordType.EXERCISE.intVal());
        setData(listRcd);
    }

    @UiThread
    public void setData(List<Rcd> listRcd) {
        if (listRcd != null && listRcd.size() > 0) {
            showDataView();
            // Only the first record in the returned list is shown.
            Rcd rcd = listRcd.get(0);
            // A single try covers the time formatting and the content parse. If either throws, the
            // data view stays shown with whatever was set before the failure.
            try {
                // Html.fromHtml renders the font tag so the time appears in the given color. The
                // time comes from the record's action time in HH:mm form, so an action at 14:05
                // shows 14:05.
                mTextDesc.setText(Html.fromHtml(CommonUtility.formatString("今天 <font color='#111'>",
                        new DateTime(rcd.getActionTime()).toString("HH:mm"), "</font> 进行了运动")));
                SportContent sportContent = rcd.getContent(SportContent.class);
                // If the content does not parse, only the description line is updated and the
                // value slots keep their previous text.
                if (sportContent != null) {
                    mTextA.setText(sportContent.exercise_name);
                    mTextUnitA.setVisibility(View.GONE);
                    mTextB.setText(sportContent.exercise_duration);
                    mTextUnitB.setText("分钟");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setTextEmptyTip("保持良好的运动习惯，有利于血糖健康~");
        }
    }

    @AfterViews
    public void afterView() {
        super.initView();
        setTitleIcon(R.drawable.icon_record_card_sport, "运动记录");
        mTextA.setTypefaceByType(1);
        try
        {
            // The cast works only if mTextB sits in a LinearLayout. Otherwise the exception is
            // swallowed and no margin is added.
            LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mTextB.getLayoutParams();
            // Changes the existing params object in place to add a top margin of size_dp_3, which
            // shifts the duration value down.
            params.setMargins(0, getContext().getResources().getDimensionPixelOffset(R.dimen.size_dp_3), 0, 0);
        } catch (Exception e)
        {

        }
        // The load runs after the layout tweaks, so it is the last step of setup.
        getDataByDB();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mLayoutOperation) {
            RcdSportActivity_.intent(getContext()).start();
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1003", 105));
        } else if (view.getId() == R.id.mFlexContainer) {
            go2HistoryList(4);
        }
    }
}
