/*
 * Shared base for the all-records list. It holds the section rows the adapter shows and the
 * day-grouped records, opens a record's detail screen when an item row is tapped, and applies an
 * EventTypeRecord to the tapped row. The click handler stores the tapped position, and the event
 * handler later relies on it to remove or replace that same row, so a click has to come before the
 * event. updateRecordNum is an empty hook that subclasses override to refresh their count after an
 * event.
 */
package com.evdetec.patient.record;

import android.view.View;
import android.widget.AdapterView;

import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.evdetec.patient.record.adapter.AllRecordAdapter;
import com.evdetec.patient.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.evdetec.patient.record.drug.record.activity.RcdDrugUseActivity_;
import com.evdetec.patient.record.event.EventTypeRecord;
import com.evdetec.patient.record.food.activity.RcdFoodActivity_;
import com.evdetec.patient.record.food.view.NormalFoodView;
import com.evdetec.patient.record.more.check.activity.RcdCheckActivity_;
import com.evdetec.patient.record.more.check.activity.RcdHBAActivity_;
import com.evdetec.patient.record.more.hw.activity.RcdHWActivity_;
import com.evdetec.patient.record.more.mood.activity.RcdMoodActivity_;
import com.evdetec.patient.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.evdetec.patient.record.sport.activity.RcdSportActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.content.food.FoodContent;
import com.alnedex.pd.record.utility.RecordType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Description 全部记录页面的共同父类 </br>
 *
 */
public class BaseAllRecordListActivity extends WBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Flattened header and item rows behind the adapter; their indexes are the positions used by
     * the click and event handlers.
     */
    public List<SectionRow>                          mRecordSections  = new ArrayList<>();
    /**
     * Maps each day key to that day's records in arrival order; AllRecordActivity refills it for
     * each loaded batch.
     */
    public LinkedHashMap<String, ArrayList<Object>>  mObjects         = new LinkedHashMap<>();
    public AllRecordAdapter                          mAllRecordAdapter;                          //数据适配器
    /**
     * Set on every click, including clicks on headers, and read by onEventMainThread.
     */
    private int                                      mCurrentPosition ;                             //标记当前操作的所处的position

    /**
     * Only item rows (type 0) open a screen; headers and views with no row are ignored. The
     * record's numeric type picks the detail activity, and each activity is given the record;
     * unknown types do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mCurrentPosition = position;
        SectionRow row = (SectionRow) CommonUtility.UIUtility.getObjFromView(view);
        if (CommonUtility.Utility.isNull(row) || row.type != 0) {
            return;
        }
        Rcd rcd = (Rcd) row.obj;
        int type = Integer.parseInt(rcd.getType());
        if (type == RecordType.BLOOD.intVal()) {
            BloodSugarContent bloodSugarContent = rcd.getContent(BloodSugarContent.class);
            // Blood sugar records measured over Bluetooth use their own screen; manual ones get a
            // title taken from the record's measurement situation.
            if (bloodSugarContent.isBluetoothData()) {
                //蓝牙测量的血糖
                RcdBluetoothBloodSugarActivity_.intent(activity).mRcd(rcd).start();
            } else {
                RcdBloodSugarActivity_.intent(activity).mRcd(rcd).mTitle(BloodSugarContent.BLOOD_SUGAR_SITUATION.get(bloodSugarContent.bldsugar_situation)).start();
            }
        } else if (type == RecordType.MEAL.intVal()) {
            FoodContent foodContent = rcd.getContent(FoodContent.class);
            RcdFoodActivity_.intent(activity).mTitle(NormalFoodView.SITUATION_HASHMAP.get(foodContent.meal_situation)).mRcd(rcd).start();
        } else if (type == RecordType.EXERCISE.intVal()) {
            RcdSportActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.DRUG.intVal() || type == RecordType.INSULIN.intVal()) {
            RcdDrugUseActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.BLDPRESSURE.intVal()) {
            RcdBloodPressureActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.WH.intVal()) {
            RcdHWActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.EXAM.intVal()) {
            RcdCheckActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.MOOD.intVal()) {
            RcdMoodActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.HBA.intVal()) {
            RcdHBAActivity_.intent(activity).mRcd(rcd).start();
        }
    }

    /**
     * Applies an updated or deleted record to the row at mCurrentPosition. When getDeleted() is
     * "0", the row is removed and one record is dropped from its day group. If that empties the
     * group, the row just above it, expected to be its header, is removed as well. Otherwise the
     * row keeps its place and takes the new record. Both paths refresh the adapter and the count.
     */
    public void onEventMainThread(EventTypeRecord event) {
        Rcd rcd = (Rcd) event.getObject();
        if (!CommonUtility.Utility.isNull(rcd)) {
            if (rcd.getDeleted().equals("0")) {
                DateTime dateTime = new DateTime(Long.parseLong(rcd.getAction_time()));
                // This key must match the one operateData builds; otherwise the group is not found
                // and the header check is skipped.
                String key = dateTime.toString("yyyy-MM-dd") + "  周" + AllRecordActivity.DAY_OF_WEEK.get(dateTime.getDayOfWeek());
                ArrayList<Object> collection = mObjects.get(key);
                if (!CommonUtility.Utility.isNull(collection) && !collection.isEmpty()) {
                    // Only the group's size is used after this point in this method, so removing
                    // the first element is enough.
                    collection.remove(0);
                }
                mRecordSections.remove(mCurrentPosition);  //删除选中记录
                if (!CommonUtility.Utility.isNull(collection) && collection.isEmpty()) {
                    // Example: a header at position 4 and its only item at 5; removing 5 empties
                    // the group, so the header at 4 is removed too.
                    mRecordSections.remove(mCurrentPosition - 1); //该日期下已无记录，删除日期分组标题
                }
            } else {
                mRecordSections.get(mCurrentPosition).obj = rcd;
            }
            mAllRecordAdapter.notifyDataSetChanged();
            updateRecordNum();
        }
    }

    /**
     * Empty here; AllRecordActivity overrides it to redraw the days-used and count text.
     */
    public void updateRecordNum(){

    }

}
