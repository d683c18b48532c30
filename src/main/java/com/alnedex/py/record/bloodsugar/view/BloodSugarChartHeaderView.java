package com.alnedex.py.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.bloodsugar.views.ChartMainHeaderView;
import com.alnedex.pd.db.entity.RCDComparator;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.goal.utility.ManageGoalUtility;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.application.PYApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class BloodSugarChartHeaderView extends ChartMainHeaderView {

    RcdDao      mRcdDao;

    PYApplication mApplication;

    @Bean
    ManageGoalUtility mManageGoalUtility;

    @Bean
    UserUtility       mUserUtility;

    public BloodSugarChartHeaderView(Context context) {
        this(context, null);
    }

    public BloodSugarChartHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    @Override
    public void getData() {
        // Runs once the views exist. mRcdDao must be set before getDataBackground starts, because
        // the background loop queries it.
        super.getData();
        mApplication = (PYApplication) getContext().getApplicationContext();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        getDataBackground();
    }

    @Background(serial = "bloodSugarChartHeader")
    public void getDataBackground() {
        long startTime = mStartTime;
        final List<SectionRow> sectionRow2Listview = new ArrayList<SectionRow>();
        // Walks backwards one day (86,400,000 ms) per pass and adds one SectionRow for each day.
        // It stops when the next window would start before mDeadLineTime. Example: with the
        // deadline 2.5 days before mStartTime, it builds two rows, and the third start (3 days
        // back) ends the loop. Runs queue one after another and each walks its own copy of
        // mStartTime. If even the first day would cross the deadline, an empty list is handed on.
        while (true) {
            long start = startTime - 86400000L;
            if (start < this.mDeadLineTime) {
                break;
            }
            // greenDAO between is inclusive at both ends, so a record exactly on a day boundary
            // matches both neighbouring days.
            List<Rcd> mRcds = mRcdDao.queryBuilder().where(
                    RcdDao.Properties.ActionTime.between(start, startTime),
                    RcdDao.Properties.Deleted.notEq("0"),
                    RcdDao.Properties.UserId.eq(this.mUserUtility.getUserEntity().userId),
                    RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())).list();
            // 获取目标列表
            List<Rcd> mRcdTarget = new ArrayList<Rcd>();
            // Sorted with RCDComparator before getTargetList and before the loop below, so both
            // see the same order.
            Collections.sort(mRcds, new RCDComparator());
            List<Rcd> targetList = Rcd.getTargetList(mRcds);
            if (targetList.size() > 0) { // 目标范围内至少有一条数据
                mRcdTarget.addAll(targetList);
            }
            // 进行血糖chart展示时剔除连续血糖数据
            List<Rcd> mNoneContinusRCD = new ArrayList<Rcd>();
            for (Rcd rcd : mRcds) {
                BloodSugarContent mContent = rcd.getContent(BloodSugarContent.class);
                // Continuous readings are kept out of the chart rows and are not checked for
                // situation 8.
                if (mContent.isContinuousBlood()) {
                    continue;
                } else {
                    mNoneContinusRCD.add(rcd);
                    // A missing or non-numeric situation is only logged. The record stays in the
                    // chart list but is not added as a target. A record already returned by
                    // getTargetList can be added a second time here.
                    try {
                        int bloodSugarSituation = Integer.parseInt(mContent.bldsugar_situation);
                        if(bloodSugarSituation==8)
                            mRcdTarget.add(rcd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            sectionRow2Listview.add(new SectionRow(0, mNoneContinusRCD, start, mRcdTarget));
            startTime = start;
        }
        // The rows are handed over once, after every day has been built.
        handler2ListView(sectionRow2Listview);
    }

}
