/*
 * Shows health records filtered by the type list it receives as an argument, loads them in pages,
 * and keeps the rows in step with record change events. Loading happens only once the isLoading
 * flag is true. The flag comes from the arguments and is also set by isGetData(true), which the
 * parent pager calls when a page is first selected. Edits and deletions are applied in place by
 * finding the row with the same record id, while additions and unmatched cases reload through
 * isGetData(true). A bottom button, shown for pages with a type filter, opens the entry screen for
 * the page's first type.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.RcdDao;
import com.alnedex.pd.food.activity.FoodSearchActivity_;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.pd.record.utility.RecordUtility;
import com.alnedex.pd.record.utility.RecordUtility_;
import com.alnedex.py.record.activity.BaseAllRecordListActivity;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;
import com.alnedex.py.record.more.check.activity.RcdHBAActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.py.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

/**
 * description:
 * 血糖页面血糖记录ListView内容fragment
 *
 */
@EFragment
public class BloodSugarLogListFragment extends com.alnedex.pd.bloodsugar.fragment.BloodSugarLogListFragment {

    /**
     * Set at the end of initView from the application's DAO session.
     */
    RcdDao mRcdDao;
    @Bean
    RecordUtility mRecordUtility;
    /**
     * Row in mRecordSections matched by an edit or delete event; it is -1 when no id match is
     * found.
     */
    private int mCurrentPosition;
    /**
     * Doubles as the load switch: getData does nothing while it is false, and the parent pager
     * reads it to decide whether to trigger the first load.
     */
    public boolean isLoading = false;

    @AfterViews
    public void initView() {
        // Must be read before initBtn, which indexes into the type array.
        mRecordTypeObjects = (Object[]) getArguments().getSerializable(RECORD_TYPE_OBJECTS);
        initBtn();
        isLoading = getArguments().getBoolean(ISLOADING);
        // Cleared so the list starts empty before the base class sets up its data.
        mRecordSections.clear();
        super.initData();

        mRcdDao = mApplication.getDaoSession().getRcdDao();
    }

    @Override
    public void getData() {
        // Reuses the current flag, so a page never flagged for loading stays empty when getData is
        // called.
        isGetData(isLoading);
    }

    /**
     * @param isLeaf description:
     *               1、是否分页加载
     */
    public void isGetData(boolean isLeaf) {
        // The flag is stored first, so passing true once makes every later getData call load as
        // well.
        this.isLoading = isLeaf;
        if (isLeaf) {/*loadMore*/
            // Fetches page mCurrentPage for this fragment's types through the RecordUtility
            // singleton.
            List<Rcd> rcds = RecordUtility_.getInstance_(activity).getSpecialDateRecordByPage(mCurrentPage, true, mRecordTypeObjects);
            // A page of 20 or more rows means more may follow, so scroll loading stays on; for
            // example 20 rows sets hasMoreData, while 7 rows turns scroll loading off.
            if (rcds.size() > 0 && rcds.size() >= 20) {
                mRecordListView.setHasMoreData(true);
            } else {
                mRecordListView.setScrollLoadEnabled(false);
            }
            // Ends the list view's loading state before the rows are handed to operateData.
            mRecordListView.doComplete();
            operateData(rcds);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseAllRecordListActivity.forwardItemClick(activity, view);
    }

    public void onEventMainThread(EventTypeRecord event) {
        Rcd rcd = (Rcd) event.getObject();
        // A null record, a record of a type this page does not show, or an empty list all fall
        // back to a reload.
        if (CommonUtility.Utility.isNull(rcd) || !isMapPage(rcd)
                || ((mRecordSections == null) || mRecordSections.isEmpty())) {    //添加需要特殊处理
            isGetData(true);
            return;
        }
        // Edits and deletions need the existing row; additions reload instead.
        if (event.getOperateType() != EventTypeRecord.OperateType.ADD) {/* 当前的页面的处理 删除,修改都需要找到修改项*/
            // Reset so a failed search leaves -1 and the event is ignored.
            mCurrentPosition = -1;
            for (int i = 0; i < mRecordSections.size(); i++) {
                Object obj = mRecordSections.get(i).obj;
                // Only rows holding a Rcd are compared; other row objects are skipped.
                if (obj instanceof Rcd) {
                    Rcd tempRcd = (Rcd) obj;
                    if (tempRcd.get_id().equals(rcd.get_id())) {
                        mCurrentPosition = i;
                        break;
                    }
                }
            }
            if (mCurrentPosition < 0) {
                return;
            }
            // A Deleted value of "0" marks a removed record; the report fragment's queries exclude
            // the same value.
            if (rcd.getDeleted().equals("0")) { //1 > 删除操作......
                DateTime dateTime = new DateTime(Long.parseLong(rcd.getAction_time()));
                // Rebuilds the day key used in mObjects: the date as yyyy-MM-dd, two spaces, a
                // fixed character and the DAY_OF_WEEK entry for Joda's day number, which runs from
                // 1 for Monday to 7 for Sunday.
                String timeKey = dateTime.toString("yyyy-MM-dd") + "  \u5468" + DAY_OF_WEEK.get(dateTime.getDayOfWeek());
                ArrayList<Object> data = mObjects.get(timeKey);
                if (!CommonUtility.Utility.isNull(data) && !data.isEmpty()) {
                    // Shrinks that day's list by one so its size follows the rows left for the
                    // day.
                    data.remove(0);
                }
                mRecordSections.remove(mCurrentPosition);
                if (!CommonUtility.Utility.isNull(data) && data.isEmpty()) {
                    // When the day's list is now empty, the row just above, at mCurrentPosition -
                    // 1, is removed as well, so a day with no entries leaves no row behind.
                    mRecordSections.remove(mCurrentPosition - 1);
                }
            } else {    //2 > 修改操作....
                // An edit swaps the new record object into the matched row, keeping its position.
                mRecordSections.get(mCurrentPosition).obj = rcd;
            }
            // Runs after either branch so the adapter redraws from mRecordSections.
            mAllRecordAdapter.notifyDataSetChanged();
        } else {/* 在其他页面的处理 添加*/
            isGetData(true);
        }
    }

    private boolean isMapPage(Rcd rcd) {
        boolean isMap = true;
        int length = mRecordTypeObjects.length;
        // An empty type array, as on the combined first page, matches every record.
        if (mRecordTypeObjects.length != 0) {/* RecordTypeObject != 0情况*/
            isMap = false;
            for (int i = 0; i < length; i++) {
                // Types are compared as text: each int in the array is turned into a string and
                // checked against rcd.getType(), so on the exercise page either the exercise or
                // the pedometer value matches.
                if (mRecordTypeObjects[i].toString().equals(rcd.getType())) {
                    isMap = true;
                    break;
                }
            }
        }
        return isMap;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment is shown again, subject to the isLoading check in getData.
        if (!hidden) {
            getData();
        }
    }

    public void initBtn() {
        // The button is shown only when a type filter exists and its first type is not
        // DOCTOR_RECORD; the Integer is unboxed, so the comparison is by value.
        if (mRecordTypeObjects.length > 0 && (Integer) mRecordTypeObjects[0] != RecordType.DOCTOR_RECORD.intVal()) {
            mLinearBottomBtn1.setVisibility(View.VISIBLE);
            // 1、获得当前类型
            final int value = (Integer) mRecordTypeObjects[0];
            // Only the first type chooses the label, so the exercise page, which also holds
            // pedometer records, gets the exercise label.
            if (value == RecordType.BLOOD.intVal()) {
                mEffectBtnRcd.setText("\u8bb0\u8840\u7cd6");
            } else if (value == RecordType.MEAL.intVal()) {
                mEffectBtnRcd.setText("\u6dfb\u52a0\u996e\u98df\u8bb0\u5f55");
            } else if (value == RecordType.DRUG.intVal()) {
                mEffectBtnRcd.setText("\u6dfb\u52a0\u7528\u836f\u8bb0\u5f55");
            } else if (value == RecordType.WH.intVal()) {
                mEffectBtnRcd.setText("\u6dfb\u52a0\u8eab\u9ad8\u4f53\u91cd\u8bb0\u5f55");
            } else if (value == RecordType.EXERCISE.intVal()) {
                mEffectBtnRcd.setText("\u6dfb\u52a0\u8fd0\u52a8\u8bb0\u5f55");
            } else if (value == RecordType.BLDPRESSURE.intVal()) {
                mEffectBtnRcd.setText("\u6dfb\u52a0\u8840\u538b\u8bb0\u5f55");
            } else if (value == RecordType.HBA.intVal()) {
                mEffectBtnRcd.setText("\u6dfb\u52a0\u7cd6\u5316\u8840\u7ea2\u86cb\u767d\u8bb0\u5f55");
            } else if (value == RecordType.EXAM.intVal()) {
                mEffectBtnRcd.setText("\u6dfb\u52a0\u68c0\u67e5\u8bb0\u5f55");
            }
            // value is final so the listener captures the same first type and opens the matching
            // entry screen.
            mEffectBtnRcd.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    if (value == RecordType.BLOOD.intVal()) {
                        RcdBloodSugarActivity_.intent(activity).start();
                    } else if (value == RecordType.MEAL.intVal()) {
                        // The meal screen is opened from getContext() with a measure point derived
                        // from FoodContent's current meal situation.
                        FoodSearchActivity_.intent(getContext()).mMeasurePoint(FoodContent.getFoodCommonType(FoodContent.getRcdFoodSituation())).start();
                    } else if (value == RecordType.DRUG.intVal()) {
                        RcdDrugUseAndInsulinActivity_.intent(activity).start();
                    } else if (value == RecordType.WH.intVal()) {
                        RcdHWActivity_.intent(activity).start();
                    } else if (value == RecordType.EXERCISE.intVal()) {//运动详细
                        RcdSportActivity_.intent(activity).start();
                    } else if (value == RecordType.BLDPRESSURE.intVal()) {
                        RcdBloodPressureActivity_.intent(activity).start();
                    } else if (value == RecordType.HBA.intVal()) {
                        RcdHBAActivity_.intent(activity).start();
                    } else if (value == RecordType.EXAM.intVal()) {
                        RcdCheckActivity_.intent(activity).start();
                    }
                }
            });
        } else {
            mLinearBottomBtn1.setVisibility(View.GONE);
        }
    }
}
