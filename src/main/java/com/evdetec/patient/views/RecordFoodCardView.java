/*
 * Shows meal totals as calories and grams of sugar, summed over every meal record the query
 * returns, or an empty-state tip when there are none. afterView sets the title and starts
 * getDataByDB. Its background query passes the list to setData on the UI thread through the
 * underscore subclass. Clicks open the food search for the current meal point with a logged report
 * action, or open the history list.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.food.activity.FoodSearchActivity_;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

/**
 * 饮食记录
 *
 */
@EViewGroup
public class RecordFoodCardView extends BaseRecordCardView {

    public RecordFoodCardView(Context context) {
        super(context);
    }

    public RecordFoodCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    @Background
    public void getDataByDB() {
        List<Rcd> rcds = getRcdData(RecordType.MEAL.intVal());
        setData(rcds);
    }

    @UiThread
    public void setData(List<Rcd> rcds) {
        if (rcds != null && rcds.size() > 0) {
            showDataView();
            mTextDesc.setText("今天摄入了");
            // Unlike the other cards, every returned record is added in, not just the first.
            float total_sugar = 0, total_cal = 0;
            for (Rcd rcd : rcds) {
                FoodContent foodContent = rcd.getContent(FoodContent.class);
                // Each field is parsed in its own try, so a bad sugar value does not stop that
                // record's calories from counting. For example, sugar 12.5 and 7.5 with calories
                // 300 and an unparsable value give totals of 20 and 300.
                try {
                    total_sugar += Float.parseFloat(foodContent.getMeal_sugar());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    total_cal += Float.parseFloat(foodContent.getMeal_cal());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The total passes through formatFloat with 0 and is then cast to int, so no decimals
            // are shown.
            mTextA.setText("" + (int) CommonUtility.Utility.formatFloat(total_cal, 0));
            mTextUnitA.setText("千卡");

            mTextB.setText((int) CommonUtility.Utility.formatFloat(total_sugar, 0) + "g");
            mTextUnitB.setText("糖");
        } else {
            setTextEmptyTip("记录饮食，掌握食物对血糖的影响规律~");
        }
    }


    @AfterViews
    public void afterView() {
        super.initView();
        setTitleIcon(R.drawable.icon_record_card_food, "饮食记录");
        getDataByDB();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLayoutOperation) {
            // The meal point comes from the current food situation, mapped by getFoodCommonType.
            // This card logs through WApplication.mReport.
            FoodSearchActivity_.intent(getContext()).mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation())).start();
            WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10136", "1003", 102));
        } else if (v.getId() == R.id.mFlexContainer) {
            go2HistoryList(2);
        }
    }
}
