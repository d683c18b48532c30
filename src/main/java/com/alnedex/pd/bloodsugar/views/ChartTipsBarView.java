package com.alnedex.pd.bloodsugar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;

/**
 * A tip bar over a chart: a line of text and a close button. Tapping the text tells the listener
 * so it can show more; the close button hides the bar and tells the listener it was dismissed.
 */
public class ChartTipsBarView extends LinearLayout implements View.OnClickListener {

    /**
     * Told when the tip's text was tapped or the tip was closed.
     */
    public interface ChartTipsBarViewClick {
        void onDeleteClick();

        void onContentClick();
    }

    private final TextView mTextChartTips;
    private ChartTipsBarViewClick mChartTipsBarViewClick;

    public ChartTipsBarView(Context context) {
        this(context, null);
    }

    public ChartTipsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        CommonUtility.UIUtility.inflate(R.layout.view_pd_chart_tips_bar, this);
        mTextChartTips = (TextView) findViewById(R.id.mTextChartTips);
        mTextChartTips.setOnClickListener(this);
        ImageView imageClose = (ImageView) findViewById(R.id.mImageChartTipsClose);
        imageClose.setOnClickListener(this);
    }

    public void setChartTipsBarViewClick(ChartTipsBarViewClick chartTipsBarViewClick) {
        mChartTipsBarViewClick = chartTipsBarViewClick;
    }

    public void setTitle(String title) {
        mTextChartTips.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mImageChartTipsClose) {
            setVisibility(GONE);
            if (mChartTipsBarViewClick != null) {
                mChartTipsBarViewClick.onDeleteClick();
            }
        } else if (mChartTipsBarViewClick != null) {
            mChartTipsBarViewClick.onContentClick();
        }
    }
}
