/*
 * Runs greenDAO queries over the Rcd and Rmd tables, scoped to the current user, and inserts a
 * phrase into a text field. Every Rcd query goes through getCommonQueryBuilder, which optionally
 * restricts Action_time to the application's current day. It also optionally filters by Type,
 * keeps rows whose Deleted column is "1", and matches either the logged-in user's id or the
 * logged-out owner values. The public Rcd methods differ only in which of these filters they
 * switch on and whether they list, count or page. The two DAO fields are shared by all queries and
 * must be filled by initData before any of them runs.
 */
package com.evdetec.patient.record.utility;

import android.text.Editable;
import android.widget.EditText;

import com.evdetec.patient.application.WApplication;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.joda.time.DateTime;

/**
 * Singleton scope, so every injection point shares one instance and one pair of DAO references.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RecordUtility {
    @App
    WApplication    mApplication;
    @Bean
    UserUtility     mUserUtility;

    /**
     * Null until initData runs; every query method dereferences these.
     */
    RcdDao          mRcdDao;
    RmdDao          mRmdDao;

    /**
     * Runs after mApplication and mUserUtility are injected, because it reads the DAO session from
     * mApplication.
     */
    @AfterInject
    void initData () {

        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mRmdDao = mApplication.getDaoSession().getRmdDao();
    }

    /**
     * Counts today's rows of every type for the current user; passing no record types means no
     * Type filter is added.
     */
    public long getSpecialDateAllRecordSize() {
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(RcdDao.Properties.Action_time, true, false);

        return rcdBuilder.count();
    }

    public List<Rcd> getSpecialDateAllRecord() {
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(RcdDao.Properties.Action_time, true, false);

        List<Rcd> currentDateRcds = rcdBuilder.list();

        return currentDateRcds;
    }

    /**
     * Today's rows of the given types, newest Action_time first, with Id breaking ties.
     */
    public List<Rcd> getSpecialDateRecord(Object ... recordTypes) {
        return getSpecialDateRecordByOrder(RcdDao.Properties.Action_time, true, recordTypes);
    }

    public List<Rcd> getSpecialDateRecordByOrder(Property orderBy, boolean isDesc, Object ... recordTypes) {
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(orderBy, isDesc, false, recordTypes);

        List<Rcd> currentDateRcds = rcdBuilder.list();

        return currentDateRcds;
    }

    /**
     * Passes isAll = true, so rows from every date are returned, not just today's.
     */
    public List<Rcd> getAllDataByType(Object ... recordTypes) {
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(RcdDao.Properties.Action_time, true, true, recordTypes);

        List<Rcd> currentDateRcds = rcdBuilder.list();

        return currentDateRcds;
    }

    /**
     * Fixed pages of 20, zero-based: page 2 gives offset 40 and limit 20, i.e. the 41st to 60th
     * rows in newest-first order. isAll chooses between today only and all dates.
     */
    public List<Rcd> getSpecialDateRecordByPage(int page, boolean isAll, Object ... recordTypes) {
        final int PAGE_SIZE = 20;
        List<Rcd> currentDateRcds = getCommonQueryBuilder(RcdDao.Properties.Action_time, true, isAll, recordTypes).limit(PAGE_SIZE).offset(page * PAGE_SIZE).list();

        return currentDateRcds;
    }

    /**
     * Each call to where adds conditions that are combined with AND. The resulting filter is date
     * range (unless isAll), then type list (if any), then Deleted plus user match. Ordering is
     * applied last.
     */
    private QueryBuilder<Rcd> getCommonQueryBuilder(Property orderBy, boolean isDesc, boolean isAll, Object ... recordTypes) {
        QueryBuilder<Rcd> rcdBuilder = mRcdDao.queryBuilder();

        if (!isAll) {
            // Midnight at the start of the application's current date, in milliseconds.
            long startTime = mApplication.getCurrentDateTime().withTime(0, 0, 0, 0).getMillis();
            // 86,400,000 ms is 24 hours; with ge on the start and lt on the end, the range is
            // half-open, so a row stamped exactly at the next midnight falls on the next day.
            long endTime = startTime + 86400000L;
            rcdBuilder.where(RcdDao.Properties.Action_time.ge(startTime), RcdDao.Properties.Action_time.lt(endTime));
        }

        // A null or empty type list leaves Type unfiltered rather than matching nothing.
        if (!CommonUtility.Utility.isNull(recordTypes) && recordTypes.length > 0) {
            rcdBuilder.where(RcdDao.Properties.Type.in(recordTypes));
        }

        WhereCondition whereCondition = null;
        // When no user is logged in, rows count as the user's if User_id is null, -1001 or the
        // empty string.
        if (!mUserUtility.isLogin()) {
            whereCondition = rcdBuilder.or(RcdDao.Properties.User_id.isNull(),
                    RcdDao.Properties.User_id.eq(-1001),
                    RcdDao.Properties.User_id.eq(""));
        }
        // whereCondition stays null only when a user is logged in, in which case rows must match
        // that user's id instead.
        rcdBuilder.where(RcdDao.Properties.Deleted.eq("1"),
                CommonUtility.Utility.isNull(whereCondition)
                        ? RcdDao.Properties.User_id.eq(mUserUtility.getUserEntity().getUserId())
                        : whereCondition);

        // A null orderBy leaves the result unsorted; otherwise Id is a secondary key so equal
        // timestamps keep a stable order.
        if (!CommonUtility.Utility.isNull(orderBy)) {
            if (isDesc) {
                rcdBuilder.orderDesc(orderBy, RcdDao.Properties.Id);
            } else {
                rcdBuilder.orderAsc(orderBy, RcdDao.Properties.Id);

            }
        }
        return rcdBuilder;
    }

    /**
     * Passes a null orderBy because a count needs no ordering, and isAll = true, so all dates are
     * counted.
     */
    public long getRcdCountByRecordType(Object ... recordTypes) {
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(null, false, true, recordTypes);
        return rcdBuilder.count();
    }

    /**
     * 表获取离线记录数据
     * @return
     */
    public long getRcdTotalCount() {
        // Skips getCommonQueryBuilder, so it counts rows with User_id -1001 on every date whether
        // or not a user is logged in.
        return mRcdDao.queryBuilder().where(RcdDao.Properties.Deleted.eq("1"), RcdDao.Properties.User_id.eq(-1001)).count();
    }

    /**
     * 获取记录有关词组
     * @param innerScrollEditText
     * @param phrases
     */
    public void phrases(InnerScrollEditText innerScrollEditText, String phrases) {
        EditText phrasesEditText = innerScrollEditText.getmEditText();
        if(!CommonUtility.Utility.isNull(phrasesEditText)) {
            // Inserts at the cursor; any selected text is kept, not replaced.
            int index = phrasesEditText.getSelectionStart();
            // A full-width comma separates the phrase from earlier text. With text "abc" and the
            // cursor at 3, inserting "x" gives "abc，x"; at position 0 no comma is added.
            phrases = (index > 0 ? "，" : "") + phrases;
            Editable editable = phrasesEditText.getText();
            editable.insert(index, phrases);
        }
    }

    public List<Rmd> getAllRmd(){
        // Matches Deleted not equal to "0", while getTodayAlarm requires Deleted equal to "1".
        return mRmdDao.queryBuilder().where(RmdDao.Properties.User_id.eq(mUserUtility.getUserEntity().userId), RmdDao.Properties.Deleted.notEq("0")).list();
    }

    /**
     * 获取当天餐间需要提醒信息
     * @return
     */
    public List<Rmd> getTodayAlarm(){
        QueryBuilder<Rmd> rmdBuilder = mRmdDao.queryBuilder();
        DateTime currentDate = mApplication.getCurrentDateTime();
        // Midnight of the current date, built from its year, month and day.
        long currentStartDate = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0).getMillis();
        // Keeps Rmd rows whose Start_date is on or before today's midnight, so rows starting later
        // today or on a future day are excluded.
        List<Rmd> rmds = rmdBuilder.where(RmdDao.Properties.Start_date.le(currentStartDate), RmdDao.Properties.Deleted.eq("1"), RmdDao.Properties.User_id.eq(mUserUtility.getUserEntity().userId)).list();
        List<Rmd> needShowRmds = new ArrayList<Rmd>();



        for(Rmd rmd : rmds) {
            int dayOfWeek = currentDate.getDayOfWeek();
            // Joda numbers days Monday = 1 to Sunday = 7, so isAlarm receives 0 for Monday through
            // 6 for Sunday.
            if(rmd.isAlarm(dayOfWeek - 1)) {
                needShowRmds.add(rmd);
            }
        }
        return needShowRmds;
    }
}
