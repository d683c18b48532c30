package com.alnedex.pd.bloodsugar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.PDBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The records by kind: a row of kinds ({@link #CATEGORIES}) over the list or chart of the chosen
 * kind, which the app puts in R.id.content_layout in onSelect. mIndex is the kind shown first
 * (blood sugar unless given); mLogFragmentId the tab within it (read by the kind's fragment).
 */
@EActivity
public abstract class BaseChartMainActivity extends PDBaseActivity {

    /** The kinds, by position. */
    public static final String[] CATEGORIES = {"全部", "血糖", "饮食", "用药", "运动", "体重", "血压", "糖化", "检查", "医嘱"};

    /** The kind shown first. */
    @Extra
    public int mIndex = 1;
    /** The tab shown first within the kind. */
    @Extra
    public int mLogFragmentId;

    public FragmentManager mFragmentManager;

    private LinearLayout mLayoutCategories;
    private HorizontalScrollView mScrollCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_pd_chart_main);
    }

    @AfterViews
    public void initCategories() {
        initActionBar();
        mActionBar.setNavTitle("我的记录");
        mScrollCategories = (HorizontalScrollView) findViewById(R.id.mScrollCategories);
        mLayoutCategories = (LinearLayout) findViewById(R.id.mLayoutCategories);
        int padding = CommonUtility.UIUtility.dip2px(activity, 14);
        for (int i = 0; i < CATEGORIES.length; i++) {
            final int position = i;
            TextView category = new TextView(activity);
            category.setText(CATEGORIES[i]);
            category.setGravity(Gravity.CENTER);
            category.setPadding(padding, 0, padding, 0);
            category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelect(position);
                }
            });
            mLayoutCategories.addView(category, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        onSelect(mIndex);
    }

    /**
     * The kind at position was chosen: marks it (the subclass shows its fragment).
     */
    public void onSelect(int position) {
        mIndex = position;
        for (int i = 0; i < mLayoutCategories.getChildCount(); i++) {
            TextView category = (TextView) mLayoutCategories.getChildAt(i);
            category.setTextColor(getResources().getColor(i == position ? R.color.pd_view_theme : R.color.pd_view_text_dark));
        }
        if (position >= 0 && position < mLayoutCategories.getChildCount()) {
            final View chosen = mLayoutCategories.getChildAt(position);
            mScrollCategories.post(new Runnable() {
                @Override
                public void run() {
                    mScrollCategories.smoothScrollTo(Math.max(0, chosen.getLeft() - mScrollCategories.getWidth() / 3), 0);
                }
            });
        }
    }
}
