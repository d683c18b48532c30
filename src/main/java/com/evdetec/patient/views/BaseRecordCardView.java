/*
 * Abstract card that inflates a shared record layout and shows either an empty-state tip or a data
 * area. After construction, initView binds the child views and makes this card the click listener
 * for the operation area and the flex container. getDataByDB is then left to the subclass, which
 * can read records through getRcdData or getRcdDataForDrug. The view fields stay null until
 * initView runs, which is why every display setter checks its field before use. go2HistoryList
 * opens the blood sugar chart screen at a tab index and then reports the click with a parameter
 * chosen by that index.
 */
package com.evdetec.patient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.BaseTextView;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.utility.RecordUtility_;
import com.alnedex.py.record.bloodsugar.activity.BloodSugarChartMainActivity_;
import com.alnedex.report.ActionInfo;

import java.util.List;

public abstract class BaseRecordCardView extends LinearLayout implements View.OnClickListener {
    protected View mFlexContainer;

    protected TextView mTextTitle;
    protected TextView mTextEmptyTip;
    protected TextView mTextDesc;
    protected BaseTextView mTextA;
    protected TextView mTextUnitA;
    protected TextView mTextB;

    protected TextView mTextUnitB;
    protected TextView mTextOperation;
    protected ImageView mImageIcon;
    protected ImageView mImageDrugType;
    protected ImageView mImageOperation;

    protected ViewGroup mLayoutContainer;
    protected View mLayoutInfo;
    protected View mLinearHorizontal;
    protected View mViewLine;
    protected View mLayoutOperation;

    public BaseRecordCardView(Context context) {
        super(context);
        afterInject();

    }

    public BaseRecordCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        afterInject();
    }

    /**
     * Both constructors call this, so the layout's children exist in this card before initView
     * looks them up by ID.
     */
    public void afterInject() {
        CommonUtility.UIUtility.inflate(R.layout.view_base_record_card, this);
    }


    /**
     * Must run after afterInject, because findViewById only finds children of the inflated layout.
     * Both click registrations send taps to onClick, which does nothing here unless a subclass
     * overrides it.
     */
    public void initView() {
        mFlexContainer = findViewById(R.id.mFlexContainer);
        mTextTitle = (TextView) findViewById(R.id.mTextTitle);
        mTextEmptyTip = (TextView) findViewById(R.id.mTextEmptyTip);
        mTextDesc = (TextView) findViewById(R.id.mTextDesc);
        mTextA = (BaseTextView) findViewById(R.id.mTextA);
        mTextUnitA = (TextView) findViewById(R.id.mTextUnitA);
        mTextB = (TextView) findViewById(R.id.mTextB);
        mTextUnitB = (TextView) findViewById(R.id.mTextUnitB);
        mTextOperation = (TextView) findViewById(R.id.mTextOperation);
        mImageIcon = (ImageView) findViewById(R.id.mImageIcon);
        mImageDrugType = (ImageView) findViewById(R.id.mImageDrugType);
        mImageOperation = (ImageView) findViewById(R.id.mImageOperation);
        mLayoutContainer = (ViewGroup) findViewById(R.id.mLayoutContainer);
        mLayoutInfo = findViewById(R.id.mLayoutInfo);
        mLinearHorizontal = findViewById(R.id.mLinearHorizontal);
        mViewLine = findViewById(R.id.mViewLine);
        mLayoutOperation = findViewById(R.id.mLayoutOperation);


        mLayoutOperation.setOnClickListener(this);
        mFlexContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Each subclass fetches its own records here. showDataView and setTextEmptyTip below switch
     * the card between its data state and its empty state.
     */
    public abstract void getDataByDB();

    /**
     * Takes an array of record types so one query can cover several types. The helper instance is
     * fetched from RecordUtility_.getInstance_ on every call rather than kept in a field.
     */
    protected List<Rcd> getRcdDataForDrug(Integer[] recordType) {
        return RecordUtility_.getInstance_(getContext()).getSpecialDateRecord(recordType);
    }

    protected List<Rcd> getRcdData(int recordType) {
        return RecordUtility_.getInstance_(getContext()).getSpecialDateRecord(recordType);
    }

    /**
     * Keeps the tip and the info area mutually exclusive: this shows the info area and hides the
     * tip, and setTextEmptyTip does the reverse. Before initView both fields are null, so the call
     * does nothing.
     */
    public void showDataView() {
        if (mTextEmptyTip != null) {
            mTextEmptyTip.setVisibility(GONE);
        }
        if (mLayoutInfo != null) {
            mLayoutInfo.setVisibility(VISIBLE);
        }
    }

    public void setTextEmptyTip(String text) {
        if (mTextEmptyTip != null) {
            mTextEmptyTip.setVisibility(VISIBLE);
            mTextEmptyTip.setText(text);
        }
        if (mLayoutInfo != null) {
            mLayoutInfo.setVisibility(GONE);
        }
    }

    public void setTitleIcon(int resource, String text) {
        if (mImageIcon != null) {
            mImageIcon.setImageResource(resource);
        }
        if (mTextTitle != null) {
            mTextTitle.setText(text);
        }
    }

    /**
     * The chart activity starts before the report is saved. For example, index 5 sets param1 to
     * "260". Indexes 0, 1 and anything above 8 match no case, so the report goes out with param1
     * left as ActionInfo's constructor set it.
     */
    public void go2HistoryList(int index) {
        BloodSugarChartMainActivity_.intent(getContext()).mIndex(index).start();
        ActionInfo actionInfo = new ActionInfo("10136", "1004", 255);
        switch (index) {
            case 2:
                actionInfo.param1 = "102";
                break;
            case 3:
                actionInfo.param1 = "103";
                break;
            case 4:
                actionInfo.param1 = "105";
                break;
            case 5:
                actionInfo.param1 = "260";
                break;
            case 6:
                actionInfo.param1 = "259";
                break;
            case 7:
                actionInfo.param1 = "261";
                break;
            case 8:
                actionInfo.param1 = "262";
                break;
        }
        WApplication.mReport.saveOnClick(getContext(), actionInfo);
    }
}
