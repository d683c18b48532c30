/*
 * Builds a blood sugar line chart from the current user's records over the past year. It combines
 * two sources: Rcd rows of the blood type and SGSugarRecord rows of type 0. getData loads both
 * lists in ascending time order and shows the newest reading's time and value in the header. It
 * then calls Rcd2Entry to turn the lists into chart entries and colors, and picks the newest point
 * across both series for the chart marker. afterViews also shows a tips bar until the user
 * dismisses it.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import android.view.View;

import com.weltenia.charts.data.Entry;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.bloodsugar.views.ChartTipsBarView;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.db.entity.SGSugarRecord;
import com.alnedex.pd.db.entity.SGSugarRecordDao;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.fragment.BaseMpChartLineFragment;
import com.alnedex.pd.record.utility.RecordType;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

@EFragment
public class MpChartLineFragment extends BaseMpChartLineFragment implements ChartTipsBarView.ChartTipsBarViewClick {
    RcdDao mRcdDao;

    SGSugarRecordDao mSGSugarRecordDao;

    String IS_CHART_LINE_TIPS = "IS_CHART_LINE_TIPS";

    @Override
    public void afterViews() {
        mTextUnit.setText("mmol/L");
        mRcdDao = mApplication.getDaoSession().getRcdDao();
        mSGSugarRecordDao = mApplication.getDaoSession().getSGSugarRecordDao();
        super.afterViews();
        if (CommonUtility.SharedPreferencesUtility.getBoolean(activity, IS_CHART_LINE_TIPS, true)) {
            mChartTips.setChartTipsBarViewClick(this);
            mChartTips.setVisibility(View.VISIBLE);
            mChartTips.setTitle("点击查看 如何上传动态血糖数据");
        }
    }

    @Override
    public void getData() {
        QueryBuilder<Rcd> rcdBuilder = mRcdDao.queryBuilder();
        DateTime currentDate = mApplication.getCurrentDateTime();
        DateTime endDate = currentDate.withTime(23, 59, 59, 999);
        // End of the current day, inclusive: a current time of 14:30 gives 23:59:59.999 of that
        // same day.
        long endTime = currentDate.withTime(23, 59, 59, 999).getMillis();
        // one year back from the start of the current day
        long startTime = endDate.withTime(0, 0, 0, 0).minusYears(1).getMillis();

        List<Rcd> rcds = rcdBuilder.where(RcdDao.Properties.ActionTime.between(startTime, endTime),
                RcdDao.Properties.Type.eq(RecordType.BLOOD.intVal()), RcdDao.Properties.Deleted.notEq("0"),
                RcdDao.Properties.UserId.eq(mUserUtility.getUserEntity().userId)).orderAsc(RcdDao.Properties.ActionTime)
                .list();
        // The lists are replaced only when a query returns rows; an empty result leaves whatever
        // the list already held.
        if (!rcds.isEmpty()) {
            mRcdData = (ArrayList<Rcd>) rcds;
        }

        List<SGSugarRecord> sgRcds = mSGSugarRecordDao.queryBuilder()
                .where(SGSugarRecordDao.Properties.ActionTime.between(startTime, endTime),
                        SGSugarRecordDao.Properties.PatientId.eq(mUserUtility.getUserEntity().userId), SGSugarRecordDao.Properties.Type.eq(0))
                .orderAsc(SGSugarRecordDao.Properties.ActionTime).list();
        if (!sgRcds.isEmpty()) {
            mSGSugarData = (ArrayList<SGSugarRecord>) sgRcds;
        }

        if (mRcdData.size() > 0 || mSGSugarData.size() > 0) {
            getMaxRcdValue();
            String date = "";
            // Rcd readings take precedence for the header. The SGSugarRecord list supplies the
            // time only when there are no Rcd rows.
            if (mRcdData.size() > 0) {
                date = new DateTime(mRcdData.get(mRcdData.size() - 1).getActionTime()).toString("yyyy-MM-dd HH:mm");
            } else {
                date = new DateTime(mSGSugarData.get(mSGSugarData.size() - 1).getActionTime()).toString("yyyy-MM-dd HH:mm");
            }
            mTextDate.setText(date);

            // Same precedence for the value: the newest Rcd's blood sugar text if any Rcd exists,
            // otherwise the newest SGSugarRecord's reading.
            String s = mRcdData.size() > 0 ? mRcdData.get(mRcdData.size() - 1).getContent(BloodSugarContent.class).getBldsugarValue() : mSGSugarData
                    .get(mSGSugarData.size() - 1).getBloodSugar();
            mTextValue.setText(s);
        }
        // Entries are built before initDate and the base getData, so whatever those calls do with
        // mEntry runs after it has been filled.
        Rcd2Entry();
        initDate();
        super.getData();
    }

    @Override
    public void onDeleteClick() {
        // Storing false stops afterViews from showing the tips bar again on later screens.
        CommonUtility.SharedPreferencesUtility.put(activity, IS_CHART_LINE_TIPS, false);
    };

    @Override
    public void onContentClick() {
        WebViewHelpActivity.go2Page(activity, "如何上传动态血糖数据", "http://www.sugarcare.example/webapp/web.php?page=knowledge_detail&id=3995#level=1");
    };

    @Override
    public void Rcd2Entry() {
        // Nothing is cleared or rebuilt when both lists are empty, so earlier entries stay on the
        // chart.
        if ((!CommonUtility.Utility.isNull(mRcdData) && mRcdData.size() > 0 || (!CommonUtility.Utility.isNull(mSGSugarData) && mSGSugarData.size() > 0))) {
            mEntry.clear();
            mEntry2.clear();
            for (Rcd rcd : mRcdData) {
                BloodSugarContent content = rcd.getContent(BloodSugarContent.class);
                // The stored value is text; parseFloat throws on anything non-numeric.
                float bldsugarValue = Float.parseFloat(content.bldsugar_value);

                // Each plotted value goes through setValue whenever the largest record exceeds
                // mMaxValue.
                if (mMaxRcdValue > mMaxValue) {
                    bldsugarValue = setValue(bldsugarValue);
                }
                // The x value is the record's action time in milliseconds, which lets the two
                // series be compared by x below.
                mEntry.add(new Entry(rcd.getActionTime(), bldsugarValue, null, rcd.getActionTime()));
                // One color per point, chosen from the management goals by the record's situation
                // and value.
                mColors.add(mManageGoalEntity.getBloodSugarValueColor(content.getRandomSituation(), content.getBloodSugarValue()));
            }
            if (mEntry.size() > 0) {
                mLastEntry = mEntry.get(mEntry.size() - 1);
            }

            // The second series is built only when there are at least two readings. Its newest
            // point replaces mLastEntry when it is later. For example, a last Rcd at x=1000 and a
            // last SG entry at x=1500 put the marker on the SG entry.
            if (mSGSugarData.size() > 1) {
                initSGData();
                ArrayList<Entry> entries = mSGEntryList.get(mSGEntryList.size() - 1);
                if (mLastEntry == null) {
                    mLastEntry = entries.get(entries.size() - 1);
                } else {
                    if (entries.get(entries.size() - 1).getX() > mLastEntry.getX()) {
                        mLastEntry = entries.get(entries.size() - 1);
                    }
                }
            }

            if (mLastEntry != null) {
                mLineChart.setFristMarker(mLastEntry);
            }
        }
    }
}
