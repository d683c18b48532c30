package com.alnedex.pd.analysis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.pd.R;

/**
 * A section title of the analysis pages: a short coloured bar before the title text, both in the
 * title colour.
 */
public class AnalysisTitleView extends LinearLayout {

    private final View mViewBar;
    private final TextView mTextTitle;

    public AnalysisTitleView(Context context) {
        this(context, null);
    }

    public AnalysisTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mViewBar = new View(context);
        LayoutParams barParams = new LayoutParams((int) (4 * density), (int) (16 * density));
        barParams.rightMargin = (int) (8 * density);
        addView(mViewBar, barParams);
        mTextTitle = new TextView(context);
        mTextTitle.setTextSize(16);
        addView(mTextTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setTitleColor(R.color.pd_view_text_dark);
    }

    public void setTitle(String title) {
        mTextTitle.setText(title);
    }

    /** colorResId: a colour resource for the bar and the text. */
    public void setTitleColor(int colorResId) {
        int color = getResources().getColor(colorResId);
        mViewBar.setBackgroundColor(color);
        mTextTitle.setTextColor(color);
    }
}
