package com.alnedex.pd.bloodsugar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.common.widget.tablayout.CommonTabLayout;
import com.alnedex.common.widget.tablayout.entity.TabEntity;
import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;
import com.alnedex.pd.R;
import com.alnedex.pd.fragment.PDBaseFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Blood sugar as table, analysis or report: tabs ({@link #TAB_TITLES}) over R.id.content_layout,
 * where the subclass shows the tab's fragment in onTabSelect. When the subclass hides the tabs
 * (the analysis and report take the whole screen), a bar leads back to the table.
 */
@EFragment
public abstract class BaseBloodSugarTableLineReportFragment extends PDBaseFragment implements OnTabSelectListener {

    public static final String[] TAB_TITLES = {"表格", "分析", "报表"};

    @ViewById
    public CommonTabLayout mTabLayout;
    @ViewById
    public View mLayoutBackToTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pd_blood_sugar_table_line_report, container, false);
    }

    /** Sets the tabs up and shows the table. */
    public void afterViews() {
        List<CustomTabEntity> tabs = new ArrayList<>();
        for (String title : TAB_TITLES) {
            tabs.add(new TabEntity(title));
        }
        mTabLayout.setTabData(tabs);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                showTab(position);
            }

            @Override
            public void onTabReselect(int position) {
                BaseBloodSugarTableLineReportFragment.this.onTabReselect(position);
            }
        });
        mLayoutBackToTable.setOnClickListener(this);
        showTab(0);
    }

    private void showTab(int position) {
        onTabSelect(position);
        mLayoutBackToTable.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    /** The shown tab tapped again: back to the top of the table. */
    @Override
    public void onTabReselect(int position) {
        if (position != 0) {
            mTabLayout.setCurrentTab(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLayoutBackToTable) {
            if (mTabLayout.getCurrentTab() == 0) {
                showTab(0);
            } else {
                mTabLayout.setCurrentTab(0);
            }
        } else {
            super.onClick(v);
        }
    }
}
