/*
 * Home-page card that shows this week's blood sugar standard rate for one measurement type,
 * coloured by band, plus a trend chart when history exists. All the work happens in initView,
 * which the constructor calls. initView inflates the layout, binds the views and writes the rate.
 * It then chooses between the no-history block and the chart block and styles the type labels for
 * single or dual display. A click opens the comparative analysis screen and records a click event.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mainpage.bean.BloodSugarStandardRateData;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.view.chart.BloodSugarTrendChartLineView;
import com.alnedex.py.analysis.activity.ComparativeAnalysisActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.EViewGroup;

/**
 * 血糖达标率
 */
@EViewGroup
public class HomeBloodSugarTrendView extends LinearLayout implements View.OnClickListener {

    TextView mTextLabelTrend;
    TextView mTextLabelStandardRate;
    TextView mTextStandardRate;
    TextView mTextTypeSG;
    TextView mTextTypeFingertip;
    BloodSugarTrendChartLineView mBloodSugarTrendChartLineView;
    TextView mTextStandardRate1;
    /**
     * Measurement type: 0 is styled as fingertip in blue and 1 as the green 动态 type; any other
     * value keeps the colours from the layout.
     */
    public int mType;
    View mViewLine;
    View mFlexOne;
    View mFlexTwo;
    /**
     * True when only one type is shown; this hides the second label and the divider.
     */
    public boolean isSingle;

    BloodSugarStandardRateData mBloodSugarStandardRateData;
    /**
     * The format arguments are the colour and the number. %% produces a literal percent sign,
     * drawn in #333333 and made much smaller by the four nested small tags.
     */
    String rateTemplate = "<font color='%s'>%s</font><small><small><small><small><font color='#333333'>%%</font></small></small></small></small>";

    public HomeBloodSugarTrendView(Context context, BloodSugarStandardRateData bloodSugarStandardRateData, int type, boolean single) {
        super(context);
        this.mBloodSugarStandardRateData = bloodSugarStandardRateData;
        this.mType = type;
        isSingle = single;
        initView();
    }

    public void initView() {
        CommonUtility.UIUtility.inflate(R.layout.view_home_blood_sugar_trend, this);
        mFlexOne = findViewById(R.id.mFlexOne);
        mFlexTwo = findViewById(R.id.mFlexTwo);
        setOnClickListener(this);
        mTextLabelTrend = (TextView) findViewById(R.id.mTextLabelTrend);
        mTextLabelStandardRate = (TextView) findViewById(R.id.mTextLabelStandardRate);

        mTextStandardRate1 = (TextView) findViewById(R.id.mTextStandardRate1);
        mTextStandardRate = (TextView) findViewById(R.id.mTextStandardRate);
        mTextTypeSG = (TextView) findViewById(R.id.mTextTypeSG);
        mViewLine = findViewById(R.id.view_line_v);
        mTextTypeFingertip = (TextView) findViewById(R.id.mTextTypeFingertip);
        mBloodSugarTrendChartLineView = (BloodSugarTrendChartLineView) findViewById(R.id.mBloodSugarTrendChartLineView);


        // The rate is truncated, not rounded. For example, 79.9 becomes 79 and is coloured yellow;
        // 80 or more is green and anything below 50 is red.
        int standardRate = (int) mBloodSugarStandardRateData.getCurrentWeekStandardRate();
        String color;
        if (standardRate < 50) {
            color = "#F43F3F";
        } else if (standardRate >= 80) {
            color = "#00C27E";
        } else {
            color = "#FDCD5A";
        }
        mTextStandardRate.setText(Html.fromHtml(String.format(rateTemplate, color, standardRate)));
        mTextStandardRate1.setText(Html.fromHtml(String.format(rateTemplate, color, standardRate)));

        // Exactly one of the two blocks is visible. Only the chart block receives data, with a
        // green line for type 1 and a blue line otherwise.
        if (mBloodSugarStandardRateData.hasHistoryData()) {
            mFlexOne.setVisibility(GONE);
            mFlexTwo.setVisibility(VISIBLE);
            mBloodSugarTrendChartLineView.initData(mBloodSugarStandardRateData.getListData(), mType == 1 ? 0xFF00C27E : 0xFF02c4fc);
        } else {
            mFlexOne.setVisibility(VISIBLE);
            mFlexTwo.setVisibility(GONE);
        }


        if (isSingle) {
            // In single mode the fingertip label serves as the only label, so both its text and
            // its colour are set from mType.
            mTextTypeSG.setVisibility(GONE);
            mViewLine.setVisibility(GONE);
            switch (mType) {
                case 0:
                    mTextTypeFingertip.setTextColor(Color.parseColor("#02c4fc"));
                    mTextTypeFingertip.setText("指尖");
                    break;
                case 1:
                    mTextTypeFingertip.setTextColor(Color.parseColor("#00C27E"));
                    mTextTypeFingertip.setText("动态");
                    break;
            }
        } else {
            mTextTypeSG.setVisibility(VISIBLE);
            mViewLine.setVisibility(VISIBLE);
            switch (mType) {
                // In dual mode both labels stay visible; the one matching mType is coloured and
                // the other is greyed with R.color.c_ccc.
                case 0:
                    mTextTypeSG.setTextColor(getResources().getColor(R.color.c_ccc));
                    mTextTypeFingertip.setTextColor(Color.parseColor("#02c4fc"));
                    break;
                case 1:
                    mTextTypeFingertip.setTextColor(getResources().getColor(R.color.c_ccc));
                    mTextTypeSG.setTextColor(Color.parseColor("#00C27E"));
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        ComparativeAnalysisActivity_.intent(getContext()).start();
        WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 516));
    }
}
