package com.alnedex.pd.record.utility;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * The signed-in patient's records and reminders as the record screens read them: all of them, or
 * those of the day the screens work on (PDApplication.getCurrentDateTime), of some types, a page at
 * a time. Records written while nobody was signed in (user id empty, null or -1001) are the ones
 * shown while nobody is signed in. Records marked deleted ("0") are left out.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RecordUtility {

    /** Records of one page of getSpecialDateRecordByPage. */
    public static final int PAGE_SIZE = 20;
    /** User id of the records kept while nobody is signed in. */
    private static final String NO_USER_ID = String.valueOf(Patient.NO_USER_ID);

    @RootContext
    Context       mContext;
    @Bean
    UserUtility   mUserUtility;

    PDApplication mApplication;
    RcdDao        mRcdDao;
    RmdDao        mRmdDao;

    @AfterInject
    void initData() {
        mApplication = (PDApplication) mContext.getApplicationContext();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mRmdDao = mApplication.getDaoSession().getRmdDao();
    }

    /** Number of records of the current day. */
    public long getSpecialDateAllRecordSize() {
        return getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, false).count();
    }

    /** Records of the current day, newest first. */
    public List<Rcd> getSpecialDateAllRecord() {
        return getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, false).list();
    }

    /** All records, newest first. */
    public List<Rcd> getAllRecord() {
        return getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, true).list();
    }

    /** Number of all records. */
    public long getAllRecordSize() {
        return getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, true).count();
    }

    /**
     * Records of the current day of the given types (Integer, RecordType or their text; none: every
     * type), newest first.
     */
    public List<Rcd> getSpecialDateRecord(Object... recordTypes) {
        return getSpecialDateRecordByOrder(RcdDao.Properties.ActionTime, true, recordTypes);
    }

    /** Records of the current day of one type, newest first. */
    public List<Rcd> getSpecialDateRecord(int recordType) {
        return getSpecialDateRecordByOrder(RcdDao.Properties.ActionTime, true, new Object[] {recordType});
    }

    /** Records of the current day of the given types, in the given order. */
    public List<Rcd> getSpecialDateRecordByOrder(Property orderBy, boolean isDesc, Object... recordTypes) {
        return getCommonQueryBuilder(orderBy, isDesc, false, recordTypes).list();
    }

    /** All records of the given types, newest first. */
    public List<Rcd> getAllDataByType(Object... recordTypes) {
        return getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, true, recordTypes).list();
    }

    /** All records of one type, newest first. */
    public List<Rcd> getAllDataByType(int recordType) {
        return getAllDataByType(new Object[] {recordType});
    }

    /**
     * One page (PAGE_SIZE records, page 0 first) of the records of the given types, newest first:
     * of all days (isAll) or of the current day.
     */
    public synchronized List<Rcd> getSpecialDateRecordByPage(int page, boolean isAll, Object... recordTypes) {
        return getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, isAll, recordTypes)
                .limit(PAGE_SIZE).offset(page * PAGE_SIZE).list();
    }

    /** One page of the records of one type. */
    public List<Rcd> getSpecialDateRecordByPage(int page, boolean isAll, int recordType) {
        return getSpecialDateRecordByPage(page, isAll, new Object[] {recordType});
    }

    /** Number of all records of the given types. */
    public long getRcdCountByRecordType(Object... recordTypes) {
        return getCommonQueryBuilder(null, false, true, recordTypes).count();
    }

    /** Number of records kept while nobody was signed in (user id -1001). */
    public long getRcdTotalCount() {
        return mRcdDao.queryBuilder().where(RcdDao.Properties.Deleted.eq("1"), RcdDao.Properties.UserId.eq(NO_USER_ID)).count();
    }

    /**
     * Inserts a quick phrase at the cursor of the remark box, after a "，" unless the cursor is at
     * the start.
     */
    public void phrases(InnerScrollEditText innerScrollEditText, String phrases) {
        EditText phrasesEditText = innerScrollEditText.getmEditText();
        if (!CommonUtility.Utility.isNull(phrasesEditText)) {
            int index = phrasesEditText.getSelectionStart();
            if (index < 0) index = phrasesEditText.length();
            phrases = (index > 0 ? "，" : "") + phrases;
            Editable editable = phrasesEditText.getText();
            editable.insert(index, phrases);
        }
    }

    /** The signed-in patient's reminders that have content and are not deleted. */
    public List<Rmd> getAllRmd() {
        return mRmdDao.queryBuilder().where(RmdDao.Properties.UserId.eq(mUserUtility.getUserEntity().getUserIdStr()),
                RmdDao.Properties.Content.isNotNull(), RmdDao.Properties.Content.notEq(""),
                RmdDao.Properties.Deleted.notEq("0")).list();
    }

    /** The signed-in patient's reminders of one type that have content and are not deleted. */
    public List<Rmd> getRmdByType(RecordType recordType) {
        return mRmdDao.queryBuilder().where(RmdDao.Properties.Type.eq(recordType.intVal()),
                RmdDao.Properties.UserId.eq(mUserUtility.getUserEntity().getUserIdStr()),
                RmdDao.Properties.Content.isNotNull(), RmdDao.Properties.Content.notEq(""),
                RmdDao.Properties.Deleted.notEq("0")).list();
    }

    /**
     * The signed-in patient's reminders that ring on the current day: started by then, not
     * deleted, and repeating on its weekday.
     */
    public List<Rmd> getTodayAlarm() {
        DateTime currentDate = mApplication.getCurrentDateTime();
        long dayStart = currentDate.withTimeAtStartOfDay().getMillis();
        List<Rmd> rmds = mRmdDao.queryBuilder().where(RmdDao.Properties.StartDate.le(dayStart), RmdDao.Properties.Deleted.eq("1"),
                RmdDao.Properties.UserId.eq(mUserUtility.getUserEntity().getUserIdStr())).list();
        List<Rmd> needShowRmds = new ArrayList<Rmd>();
        // Joda: Monday 1 .. Sunday 7; Rmd.isAlarm: Monday 0 .. Sunday 6
        int dayIndex = currentDate.getDayOfWeek() - 1;
        for (Rmd rmd : rmds) {
            if (rmd.isAlarm(dayIndex)) needShowRmds.add(rmd);
        }
        return needShowRmds;
    }

    public void deleteRmd(long id) {
        mRmdDao.deleteByKey(id);
    }

    /**
     * The blood sugar record of that day measured in that situation (BloodSugarContent
     * bldsugar_situation), or null.
     */
    public Rcd isExists(DateTime date, String situation) {
        long startTime = date.withTimeAtStartOfDay().getMillis();
        QueryBuilder<Rcd> builder = mRcdDao.queryBuilder();
        builder.where(RcdDao.Properties.ActionTime.between(startTime, startTime + DateTimeConstants.MILLIS_PER_DAY - 1));
        conditionBuilder(builder, RcdDao.Properties.ActionTime, false, RecordType.BLOOD.intVal());
        for (Rcd rcd : builder.list()) {
            String savedSituation = rcd.getContent(BloodSugarContent.class).bldsugar_situation;
            if (situation != null && situation.equals(savedSituation)) {
                return rcd;
            }
        }
        return null;
    }

    /**
     * Query of the records of the given types: of all days (isAll) or of the current day (from its
     * midnight to the last millisecond before the next one).
     */
    private synchronized QueryBuilder<Rcd> getCommonQueryBuilder(Property orderBy, boolean isDesc, boolean isAll, Object... recordTypes) {
        QueryBuilder<Rcd> rcdBuilder = mRcdDao.queryBuilder();
        if (!isAll) {
            long startTime = mApplication.getCurrentDateTime().withTimeAtStartOfDay().getMillis();
            long endTime = startTime + DateTimeConstants.MILLIS_PER_DAY - 1;
            rcdBuilder.where(RcdDao.Properties.ActionTime.between(startTime, endTime));
        }
        conditionBuilder(rcdBuilder, orderBy, isDesc, recordTypes);
        return rcdBuilder;
    }

    /**
     * Adds the type filter (none for no types), the owner (the signed-in patient, or nobody), the
     * deleted filter and the order (action time compared as a number, then id; no order: newest
     * row first).
     */
    private QueryBuilder<Rcd> conditionBuilder(QueryBuilder<Rcd> rcdBuilder, Property orderBy, boolean isDesc, Object... recordTypes) {
        if (recordTypes != null && recordTypes.length > 0) {
            List<Integer> recordTypeList = new ArrayList<Integer>();
            for (Object object : recordTypes) {
                if (object instanceof Integer) {
                    recordTypeList.add((Integer) object);
                } else if (object instanceof RecordType) {
                    recordTypeList.add(((RecordType) object).intVal());
                } else if (object != null) {
                    try {
                        recordTypeList.add(Integer.parseInt(object.toString()));
                    } catch (NumberFormatException e) {
                        CommonUtility.DebugLog.log("not a record type: " + object);
                    }
                }
            }
            rcdBuilder.where(RcdDao.Properties.Type.in(recordTypeList));
        }

        WhereCondition owner;
        if (mUserUtility.isLogin()) {
            owner = RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().getUserIdStr());
        } else {
            owner = rcdBuilder.or(RcdDao.Properties.UserId.isNull(), RcdDao.Properties.UserId.eq(NO_USER_ID), RcdDao.Properties.UserId.eq(""));
        }
        rcdBuilder.where(RcdDao.Properties.Deleted.notEq("0"), owner);

        if (orderBy != null) {
            String direction = isDesc ? "DESC" : "ASC";
            if (orderBy.columnName.equalsIgnoreCase(RcdDao.Properties.ActionTime.columnName)) {
                rcdBuilder.orderRaw(CommonUtility.formatString("CAST(", orderBy.columnName, " AS INTEGER) ", direction, ", ",
                        RcdDao.Properties.Id.columnName, " ", direction));
            } else if (isDesc) {
                rcdBuilder.orderDesc(orderBy, RcdDao.Properties.Id);
            } else {
                rcdBuilder.orderAsc(orderBy, RcdDao.Properties.Id);
            }
        } else {
            rcdBuilder.orderDesc(RcdDao.Properties._id);
        }
        return rcdBuilder;
    }
}
