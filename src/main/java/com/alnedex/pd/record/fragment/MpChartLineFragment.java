/*
 * Loads the signed-in patient's blood sugar records and glucose sensor readings for the last DAYS
 * days up to the end of the current day, turns them into chart entries and shows the newest
 * reading above the chart. getData sets the time range, queries both tables in ascending action
 * time and fills the header before handing over to the base class. Rcd2Entry rebuilds mEntry and
 * mColors together, and mLastEntry becomes the later of the last record and the last sensor entry
 * that initSGData puts in mEntry2.
 */
package com.alnedex.pd.record.fragment;

import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.SGSugarRecord;
import com.alnedex.pd.db.entity.SGSugarRecordDao;
import com.alnedex.pd.goal.entity.ManageGoalEntity;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.weltenia.charts.data.Entry;

import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * The blood sugar curve (the "血糖曲线" tab): the patient's blood sugar records and glucose sensor
 * readings of the days shown, with the latest of them on top.
 */
@EFragment
public class MpChartLineFragment extends BaseMpChartLineFragment {

    @Override
    public void afterViews() {
        mTextUnit.setText("mmol/L");
        super.afterViews();
    }

    @Override
    public void getData() {
        initDate();
        long end = mApplication.getCurrentDateTime().withTime(23, 59, 59, 999).getMillis();
        // Starts at midnight DAYS - 1 days back, so with DAYS of 7 the range covers seven calendar
        // days including the current one.
        long start = mApplication.getCurrentDateTime().withTimeAtStartOfDay().minusDays(DAYS - 1).getMillis();
        RcdDao rcdDao = mApplication.getDaoSession().getRcdDao();
        mRcdData = new ArrayList<Rcd>(rcdDao.queryBuilder().where(RcdDao.Properties.ActionTime.between(start, end),
                RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal()), RcdDao.Properties.Deleted.notEq("0"),
                RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId))
                .orderAsc(RcdDao.Properties.ActionTime).list());
        SGSugarRecordDao sgDao = mApplication.getDaoSession().getSGSugarRecordDao();
        mSGSugarData = new ArrayList<SGSugarRecord>(sgDao.queryBuilder().where(SGSugarRecordDao.Properties.ActionTime.between(start, end),
                SGSugarRecordDao.Properties.PatientId.eq(mUserUtility.getUserEntity().userId), SGSugarRecordDao.Properties.Type.eq(0))
                .orderAsc(SGSugarRecordDao.Properties.ActionTime).list());

        // Runs before Rcd2Entry, which compares mMaxRcdValue with mMaxValue.
        getMaxRcdValue();
        Rcd2Entry();
        if (mLastEntry == null) {
            mTextDate.setText("最近没有血糖记录");
            mTextValue.setText("--");
        } else {
            mTextDate.setText(new DateTime((long) mLastEntry.getX()).toString("yyyy-MM-dd HH:mm"));
            Object data = mLastEntry.getData();
            // An Rcd entry shows its content's stored value text; any other entry is a sensor
            // reading.
            mTextValue.setText(data instanceof Rcd ? ((Rcd) data).getContent(BloodSugarContent.class).bldsugar_value
                    : ((SGSugarRecord) data).getBloodSugar());
        }
        // Called last, after the entries and the header are ready.
        super.getData();
    }

    /** The readings' dots in their goal colours, the sensor's lines, and the latest value. */
    @Override
    public void Rcd2Entry() {
        // Cleared first so repeated getData calls do not add entries twice; mColors stays
        // index-aligned with mEntry.
        mEntry.clear();
        mColors.clear();
        mLastEntry = null;
        // Without a stored goal, the colours come from a default goal.
        ManageGoalEntity goal = mManageGoalEntity == null ? new ManageGoalEntity().initManagerGoal() : mManageGoalEntity;
        for (Rcd rcd : mRcdData) {
            BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
            float value = content.getBloodSugarValue();
            if (mMaxRcdValue > mMaxValue) {
                // Only the plotted value is scaled; the colour below still uses the raw value.
                value = setValue(value);
            }
            mEntry.add(new Entry(rcd.getActionTime(), value, null, rcd));
            mColors.add(goal.getBloodSugarValueColor(content.getRandomSituation(), content.getBloodSugarValue()));
        }
        if (!mEntry.isEmpty()) {
            mLastEntry = mEntry.get(mEntry.size() - 1);
        }
        initSGData();
        if (!mEntry2.isEmpty()) {
            Entry lastSG = mEntry2.get(mEntry2.size() - 1);
            // Only a strictly later sensor reading replaces the record, so on equal times the
            // record is shown.
            if (mLastEntry == null || lastSG.getX() > mLastEntry.getX()) {
                mLastEntry = lastSG;
            }
        }
    }
}
