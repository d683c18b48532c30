/*
 * Builds greenDAO queries over the Rcd and Rmd tables for one singleton bean. Most Rcd lookups go
 * through getCommonQueryBuilder, which can limit ActionTime to the application's current day. It
 * then hands the builder to conditionBuilder, which adds the type filter, the user and Deleted
 * filters and the ordering. The public methods differ mainly in list() versus count(), the sort
 * order and paging. Rmd methods filter reminders by user, content and the Deleted flag, and
 * getTodayAlarm also filters by weekday in memory. initData must run before any query, because
 * mApplication and both DAO fields are set only there.
 */
package com.alnedex.py.record.utility;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.InnerScrollEditText;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.RcdDao.Properties;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.db.entity.RmdDao;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.application.PYApplication;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

@EBean(scope = EBean.Scope.Singleton)
public class RecordUtility {
    PYApplication mApplication;
    @RootContext
    Context       mContext;

    @Bean
    UserUtility   mUserUtility;

    RcdDao        mRcdDao;
    RmdDao        mRmdDao;

    /**
     * Runs after injection; RecordUtility_ calls it only after assigning mUserUtility and
     * mContext. Until then mApplication and the DAOs are null, so every query method would throw.
     */
    @AfterInject
    void initData() {
        mApplication = (PYApplication) mContext.getApplicationContext();
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mRmdDao = mApplication.getDaoSession().getRmdDao();

    }

    /**
     * 获取当天所有记录条数
     */
    public long getSpecialDateAllRecordSize() {
        // isAll false keeps only today's rows, and no types are passed, so the empty varargs array
        // skips the type filter and this counts every type for the current user.
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, false);
        return rcdBuilder.count();
    }

    /**
     * 获取所有(无类型)记录
     */
    public List<Rcd> getAllRecord() {
        // isAll true skips the date window, returning every type for the current user with the
        // newest ActionTime first.
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, true);
        return rcdBuilder.list();
    }

    /**
     * 获取所有(无类型)记录条数
     */
    public long getAllRecordSize() {
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, true);
        return rcdBuilder.count();
    }


    /**
     * 获取当天记录
     * <p/>
     * <p/>
     * 折线数据
     *
     * @return type == null ? 血糖时间服所有记录 : type 类型的血糖记录
     */
    public List<Rcd> getSpecialDateRecord(Object... recordTypes) {
        // Called with no arguments, recordTypes is an empty array and no type filter is applied.
        return getSpecialDateRecordByOrder(RcdDao.Properties.ActionTime, true, recordTypes);
    }

    /**
     * 获取当天记录
     * <p/>
     * 折线数据
     */
    public List<Rcd> getSpecialDateRecord(int recordTypes) {
        // Wrapping the int in a one-element array makes conditionBuilder build an IN filter
        // holding just that type.
        return getSpecialDateRecordByOrder(RcdDao.Properties.ActionTime, true, new Integer[] {recordTypes});
    }

    /**
     * 获取当天记录
     *
     * @return type == null ? 血糖时间服所有记录 : type 类型的血糖记录
     */
    public List<Rcd> getSpecialDateRecordByOrder(Property orderBy, boolean isDesc, Object[] recordTypes) {
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(orderBy, isDesc, false, recordTypes);
        return rcdBuilder.list();
    }

    /**
     * 按照数据类型，获取某种类型的所有数据
     *
     * @param recordTypes
     * @return
     */
    public List<Rcd> getAllDataByType(Object[] recordTypes) {

        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, true, recordTypes);
        return rcdBuilder.list();
    }

    /**
     * 按照数据类型，获取某种类型的所有数据
     * @param recordTYpe
     * @return
     */
    public List<Rcd> getAllDataByType(int recordTYpe){
        return getAllDataByType(new Integer[]{recordTYpe});
    }




    /**
     * 获取记录(分页加载, 每页20条)
     *
     * @param page--当前页数,从0页开始. isAll true:全部数据, false:当日数据
     * @return type == null ? 血糖时间服所有记录 : type 类型的血糖记录
     */
    public synchronized List<Rcd> getSpecialDateRecordByPage(
                    int page, boolean isAll, Object[] recordTypes) {
        // Pages hold 20 rows each: page 0 covers rows 0 to 19, and page 2 starts at offset 40. The
        // ID tiebreak added by conditionBuilder keeps page boundaries fixed when ActionTime values
        // tie.
        List<Rcd> currentDateRcds = getCommonQueryBuilder(RcdDao.Properties.ActionTime, true, isAll, recordTypes).limit(20)
                        .offset(page * 20).list();
        return currentDateRcds;
    }

    /**
     * 获取记录(分页加载)
     */
    public List<Rcd> getSpecialDateRecordByPage(int page, boolean isAll, int recordType) {
        return getSpecialDateRecordByPage(page, isAll, new Integer[] {recordType});
    }




    /**
     * 获取特殊的记录列表(公共方法)
     */
    private synchronized QueryBuilder<Rcd> getCommonQueryBuilder(
                    Property orderBy, boolean isDesc, boolean isAll, Object... recordTypes) {
        // 获取当天或全部时间的数据
        QueryBuilder<Rcd> rcdBuilder = mApplication.getDaoSession()
                        .getRcdDao().queryBuilder();
        // The day window comes from the application's current date and runs from its midnight to
        // 24 hours later. For example, a current time of 15:30 covers that day's 00:00 up to the
        // next 00:00.
        if (!isAll) {
            long startTime = mApplication.getCurrentDateTime().withTime(0, 0, 0, 0).getMillis();
            long endTime = startTime + DateTimeConstants.MILLIS_PER_DAY;
            // The end is exclusive, so a record stamped exactly at the next midnight belongs only
            // to the next day.
            rcdBuilder.where(RcdDao.Properties.ActionTime.ge(startTime), RcdDao.Properties.ActionTime.lt(endTime));
        }

        // conditionBuilder adds to this same builder, so the date bounds and the later conditions
        // are all ANDed together.
        conditionBuilder(rcdBuilder, orderBy, isDesc, isAll, recordTypes);
        return rcdBuilder;
    }
    /**
     * Uses the same one-day window for any given date, limits it to the blood-sugar type and sorts
     * by ActionTime ascending. isExists relies on this order when it takes the first match.
     */
    private QueryBuilder<Rcd> getCommonQueryBuilderByDate(DateTime queryDate){
        QueryBuilder<Rcd> rcdBuilder = mRcdDao.queryBuilder();
        long startTime = queryDate.withTime(0, 0, 0, 0).getMillis();
        long endTime = startTime + DateTimeConstants.MILLIS_PER_DAY;
        rcdBuilder.where(RcdDao.Properties.ActionTime.ge(startTime), RcdDao.Properties.ActionTime.lt(endTime));
        return conditionBuilder(rcdBuilder,RcdDao.Properties.ActionTime,false, false, RecordType.BLOOD.intVal());
    }

    /**
     * Adds, in this order, an IN filter on Type, the Deleted and user conditions, and an ORDER BY.
     * It returns the same builder, so callers can chain limit, offset, list or count.
     */
    private synchronized QueryBuilder conditionBuilder(QueryBuilder rcdBuilder, Property orderBy, boolean isDesc, boolean isAll, Object... recordTypes) {
        // 获取相应类型页数据
        if (!CommonUtility.Utility.isNull(recordTypes) && recordTypes.length > 0) { // 说明类型不全部,按类型去取数据
            // Types may come as Integer, as RecordType, or as any object whose toString parses as
            // an int, such as the String "3", which becomes 3. Values that fail to parse are
            // logged and dropped.
            List<Integer> recordTypeList = new ArrayList<Integer>();
            for (Object object : recordTypes) {
                if (object instanceof Integer) {
                    recordTypeList.add((Integer) object);
                } else if (object instanceof RecordType) {
                    recordTypeList.add(((RecordType) object).intVal());
                } else {
                    try {
                        // A null element throws NullPointerException in toString, and this catch
                        // swallows that as well.
                        recordTypeList.add(Integer.parseInt(object.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // in语句
            rcdBuilder.where(Properties.Type.in(recordTypeList));
        }

        // where语句1
        WhereCondition condition = null;
        // With nobody logged in, rows match when UserId is null, equals -1001 or equals an empty
        // string. Otherwise condition stays null and the logged-in user's id is used below.
        if (!mUserUtility.isLogin()) {
            condition = rcdBuilder.or(Properties.UserId.isNull(), Properties.UserId.eq(-1001), Properties.UserId.eq(""));
        }

        // where语句2
        WhereCondition condition1 = Properties.Deleted.notEq("0");

        // where语句3
        rcdBuilder.where(condition1, CommonUtility.Utility.isNull(condition) ? Properties.UserId.eq(mUserUtility
                        .getUserEntity().getUserId()) : condition);
        // 获取倒序还是正序
        if (!CommonUtility.Utility.isNull(orderBy)) {
            // Casting ACTION_TIME to INTEGER makes the sort numeric even when stored values would
            // compare as text, where "9" would sort after "10". ID in the same direction breaks
            // ties.
            if (orderBy.columnName.equalsIgnoreCase("ACTION_TIME")) {
                String part = "asc";
                if (isDesc) {
                    part = "desc";
                }
                rcdBuilder.orderRaw(CommonUtility.formatString("CAST(ACTION_TIME AS INTEGER) ", part, ",ID ", part));

            } else if (isDesc) {
                rcdBuilder.orderDesc(orderBy, RcdDao.Properties.Id);
            } else {
                rcdBuilder.orderAsc(orderBy, RcdDao.Properties.Id);
            }

        } else {
            // Without an orderBy, rows fall back to _id descending.
            rcdBuilder.orderDesc(RcdDao.Properties._id);
        }
        return rcdBuilder;
    }


    /**
     * @Description:获得每种类型的总条数
     * @param recordTypes
     * @return
     */
    public long getRcdCountByRecordType(Object[] recordTypes) {
        // Order does not affect a count, so null takes the _id fallback; isAll true counts across
        // all dates.
        QueryBuilder<Rcd> rcdBuilder = getCommonQueryBuilder(null, false, true, recordTypes);
        return rcdBuilder.count();
    }

    public long getRcdTotalCount(){
        // Skips conditionBuilder entirely, ignoring login state and type, and counts only rows
        // with Deleted "1" and UserId -1001.
        return  mRcdDao.queryBuilder().where(Properties.Deleted.eq("1"),RcdDao.Properties.UserId.eq(-1001)).count();
    }

    /**
     * @Description:"常用语"拼接;
     */
    public void phrases(InnerScrollEditText innerScrollEditText, String phrases) {
        // Inserts the phrase at the cursor, preceded by a full-width comma that separates it from
        // earlier text.
        String tag = "，";
        EditText phrasesEditText = innerScrollEditText.getmEditText();
        if (!CommonUtility.Utility.isNull(phrasesEditText)) {
            int index = phrasesEditText.getSelectionStart();
            // At index 0 nothing comes before the cursor, so no separator is added.
            if (index <= 0) tag = "";
            phrases = tag + phrases;
            Editable editable = phrasesEditText.getText();
            // The insert does not replace any selected text: the phrase goes in at the selection
            // start and later text shifts right.
            editable.insert(index, phrases);
        }
    }

    /**
     * 获取全部的提醒 (已经过滤了content为空的记录)
     */
    public List<Rmd> getAllRmd() {
        // Returns the current user's reminders whose content is neither null nor empty and whose
        // Deleted is not "0". getUserEntity must return an entity here.
        return mRmdDao.queryBuilder().where(RmdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId), RmdDao.Properties.Content.isNotNull(),
                        RmdDao.Properties.Content.notEq(""), RmdDao.Properties.Deleted.notEq("0")).list();
    }

    /**
     * 按类型获取提醒 (已经过滤了content为空的记录)
     */
    public List<Rmd> getRmdByType(RecordType recordType) {
        // Uses the same filters as getAllRmd plus a Type match on recordType.intVal(), so
        // recordType must not be null.
        return mRmdDao.queryBuilder()
                        .where(RmdDao.Properties.Type.eq(recordType.intVal()), RmdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId),
                                        RmdDao.Properties.Content.isNotNull(), RmdDao.Properties.Content.notEq(""), RmdDao.Properties.Deleted.notEq("0")).list();
    }

    public List<Rmd> getTodayAlarm() {
        QueryBuilder<Rmd> rmdBuilder = mRmdDao.queryBuilder();
        DateTime currentDate = mApplication.getCurrentDateTime();
        // Midnight of the current date in the default zone. Only reminders with StartDate on or
        // before it qualify, so one starting later today is left out. This query uses Deleted eq
        // "1", not notEq "0".
        long startTime = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0).getMillis();
        List<Rmd> rmds = rmdBuilder.where(RmdDao.Properties.StartDate.le(startTime), RmdDao.Properties.Deleted.eq("1"),
                        RmdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)).list();
        List<Rmd> needShowRmds = new ArrayList<Rmd>();
        for (Rmd rmd : rmds) {
            int dayOfWeek = currentDate.getDayOfWeek();
            // Joda's getDayOfWeek runs from 1 for Monday to 7 for Sunday, so isAlarm gets 0 to 6.
            // A Wednesday, for example, passes 2.
            if (rmd.isAlarm(dayOfWeek - 1)) needShowRmds.add(rmd);
        }
        return needShowRmds;
    }
    public void deleteRmd(long id){
        // Removes the row itself rather than changing its Deleted flag.
        mRmdDao.deleteByKey(id);
    }

    /**
     * Returns the first blood-sugar record of that day, by earliest ActionTime, whose stored
     * situation equals situation, or null if none does. The user and Deleted filters from
     * conditionBuilder still apply.
     */
    public Rcd isExists(DateTime date,String situation) {
        List<Rcd> rcds = getCommonQueryBuilderByDate(date).list();
        for (Rcd rcd : rcds) {
            String savedSituation = rcd.getContent(BloodSugarContent.class).bldsugar_situation;
            if (savedSituation.equals(situation))
                return rcd;
        }
        return null;
    }
}
