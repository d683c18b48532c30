/*
 * Shows the current user's blood sugar records on a chart for one of three time windows. After the
 * views are bound, initView runs the base setup, takes the record DAO from the application's
 * database session and loads today's window. Each setRcds call queries one window, caches the list
 * in the base-class field for it and hands it to the chart view.
 */
package com.evdetec.patient.record.bloodsugar.activity;

import com.evdetec.patient.application.WApplication;
import com.alnedex.pd.bloodsugar.activity.BaseChartActivity;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.joda.time.DateTime;

@EActivity
public class BloodSugarChartActivity extends BaseChartActivity {

    @Bean
    UserUtility mUserUtility;

    RcdDao mRcdDao;

    @AfterViews
    void initView() {
        super.initData();

        WApplication application = ((WApplication) mApplication);
        mRcdDao = application.getDaoSession().getRcdDao();

        // Only window 0 is loaded here; windows 1 and 2 need later setRcds calls.
        setRcds(0);
    }

    // dataType: 0 今天, 1 最近3天, 2 最近30天
    @Override
    public void setRcds(int dataType) {
        QueryBuilder<Rcd> qb_temp = mRcdDao.queryBuilder();
        long start = 0;
        DateTime dateTime = mApplication.getCurrentDateTime().withTime(0, 0, 0, 0); // 今天是一天的开始: 0:0:0:0
        long end = dateTime.getMillis() + (1 * 60 * 60 * 24 * 1000);// 结束时间是明天的同一时间
        // Start moves back N days while end stays at the next midnight, so window 1 spans the
        // three previous days plus today; any other dataType leaves start at 0, taking records
        // from the epoch on.
        switch (dataType) {
            case 0:
                start = dateTime.getMillis();
                break;
            case 1:
                start = dateTime.minusDays(3).getMillis();
                break;
            case 2:
                start = dateTime.minusDays(30).getMillis();
                break;
            default:
                break;
        }

        // Ascending action time gives the chart its points in time order.
        List<Rcd> list_temp = qb_temp.where(RcdDao.Properties.Action_time.between(start, end), RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal()), RcdDao.Properties
                .Deleted.notEq("0"), RcdDao.Properties.User_id.eq(mUserUtility.getUserEntity().userId)).orderAsc(RcdDao.Properties
                .Action_time).list();
        // An unknown dataType caches nothing but still reaches the chart below.
        switch (dataType) {
            case 0:
                mTodayList = list_temp;
                break;
            case 1:
                mBefore3DaysList = list_temp;
                break;
            case 2:
                mBefore30DaysList = list_temp;
                break;
            default:
                break;
        }
         mChartView.setRcdData(dataType, list_temp);
    }
}
