/*
 * Chart header that counts the blood sugar records of the user from mUserUtility, day by day, and
 * builds one section row per day for a list. getData runs after views are bound and again when a
 * blood record event arrives; it loads the DAO and goal entity, then queues getDataBackground on a
 * serial background queue. That method walks back one day at a time, tallies high, normal and low
 * counts by goal color, collects records whose situation is 8, and passes the rows to
 * handler2ListView. The view registers with EventBus when it is constructed, and
 * unregisterEventBus must be called to release it.
 */
package com.evdetec.patient.record.bloodsugar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.bloodsugar.views.ChartMainHeaderView;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.goal.utility.ManageGoalUtility;
import com.alnedex.pd.patient.activity.MyControlBloodGoalActivity_;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class BloodSugarChartHeaderView extends ChartMainHeaderView {

    @Bean
    ManageGoalUtility mManageGoalUtility;
    @App
    WApplication mApplication;
    @Bean
    UserUtility mUserUtility;

    RcdDao mRcdDao;

    public BloodSugarChartHeaderView(Context context) {
        this(context, null);
    }

    public BloodSugarChartHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers so that onEventMainThread receives record events; the view stays registered
        // until unregisterEventBus is called.
        EventBus.getDefault().register(this);
    }

    @Override
    @AfterViews
    public void getData() {
        super.getData();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mManageGoalEntity = mManageGoalUtility.getManageGoalEntity();
        // Goal thresholds are passed on only when a goal entity exists.
        if (!CommonUtility.Utility.isNull(mManageGoalEntity)) {
            // 低血糖值--高血糖值
            setManageGoal(mManageGoalEntity.glucopenia_low, mManageGoalEntity.FBG_high, mManageGoalEntity.NFBG_high);
        }
        getDataBackground();
    }

    /**
     * The serial name makes repeated calls run one after another, so two reloads never reset and
     * update the counters at the same time.
     */
    @Background(serial = "bloodSugarChartHeader")
    public void getDataBackground() {
        long startTime = mStartTime;
        // The counters are reset on each run because they build up across every day in the loop
        // and bloodSugarIsEmpty reads them.
        mBloodSugarValueHighNum = 0;
        mBloodSugarValueNormalNum = 0;
        mBloodSugarValueLowNum = 0;
        List<SectionRow> dataList = new ArrayList<>();
        while (true) {
            // 按天向前查询
            long endTime = startTime - 86400000L;
            // Stops once a full day would reach back past mDeadLineTime, so a partial day at the
            // end is never added.
            if (endTime < mDeadLineTime) {
                break;
            }
            // Each window runs from endTime to startTime. Starting at mStartTime, the first row
            // covers the 24 hours (86400000 ms) before it and the next row the 24 hours before
            // that.
            List<Rcd> rcdList = mRcdDao.queryBuilder().where(RcdDao.Properties.Action_time.between(endTime, startTime), RcdDao.Properties.Deleted.notEq("0"), RcdDao.Properties.User_id.eq(mUserUtility.getUserEntity().userId), RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal())).list();
            // 筛选出随机血糖的记录
            List<Rcd> randomBloodSugarRcdList = new ArrayList<>();
            for (Rcd rcd : rcdList) {
                BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
                int color = mManageGoalEntity.getBloodSugarValueColor(content.bldsugar_situation, Float.parseFloat(content.bldsugar_value));
                // Only these three color values are counted; a record with any other color still
                // appears in the row but in no counter.
                switch (color) {
                    case -16002735:
                        mBloodSugarValueNormalNum++;
                        break;
                    case -965598:
                        mBloodSugarValueLowNum++;
                        break;
                    case -223222:
                        mBloodSugarValueHighNum++;
                        break;
                    default:
                        break;
                }
                // A non-numeric situation throws here and is logged, which leaves that record out
                // of the random list.
                try {
                    if (Integer.parseInt(content.bldsugar_situation) == 8) {
                        randomBloodSugarRcdList.add(rcd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Rows are added newest day first.
            dataList.add(new SectionRow(0, rcdList, endTime, randomBloodSugarRcdList));
            startTime = endTime;
        }
        handler2ListView(dataList);
    }

    @Override
    @Click({R.id.effectLayout_line_chart, R.id.effectLayout_target, R.id.effectLayout_bar_chart})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.effectLayout_target:
                MyControlBloodGoalActivity_.intent(getContext()).start();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(EventTypeRecord eventTypeRecord) {
        // Only blood record events trigger a full reload.
        if (eventTypeRecord.getTag() == RecordType.BLOOD.intVal()) {
            getData();
        }
    }

    @Override
    public boolean bloodSugarIsEmpty() {
        // True only when none of the three counters was incremented in the last run.
        return (mBloodSugarValueHighNum + mBloodSugarValueLowNum + mBloodSugarValueNormalNum) > 0 ? false : true;
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
