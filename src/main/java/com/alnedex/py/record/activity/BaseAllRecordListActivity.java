/*
 * Shared base for record list screens: holds the adapter, the flat list of header and record rows,
 * and the day-keyed groups those rows come from. A click on a row stores its position and opens
 * that record's screen by type. When an EventTypeRecord arrives, the row at the stored position is
 * either removed, together with its day header when that day empties, or given the new record, and
 * the count text is refreshed.
 */
package com.alnedex.py.record.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.sectionlist.SectionRow;
import com.alnedex.pd.bloodsugar.event.EventTypeRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.activity.DRcdDoctorRecordActivity_;
import com.alnedex.pd.record.adapter.BaseAllRecordAdapter;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.PYBaseActivity;
import com.alnedex.py.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.alnedex.py.record.bloodsugar.activity.EditRcdBloodSugarActivity_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.food.activity.RcdFoodActivity_;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;
import com.alnedex.py.record.more.check.activity.RcdHBAActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.py.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

public class BaseAllRecordListActivity extends PYBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Shows mRecordSections; each change to that list here is followed by notifyDataSetChanged.
	 */
	public BaseAllRecordAdapter mAllRecordAdapter;
	public List<SectionRow> mRecordSections = new ArrayList<>();
	/**
	 * Day key to that day's records, in insertion order; subclasses fill it for the current batch.
	 */
	public LinkedHashMap<String, ArrayList<Object>> mObjects = new LinkedHashMap<String, ArrayList<Object>>();
	/**
	 * Row position of the last click; onEventMainThread edits the row at this position, so an
	 * event must follow the click on the record it concerns.
	 */
	private int mCurrentPosition;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mCurrentPosition = position;
		forwardItemClick(activity, view);
	}

	/**
	 * Runs on the main thread because it changes the adapter's rows.
	 */
	public void onEventMainThread(EventTypeRecord eventType) {
		Rcd rcd = (Rcd) eventType.getObject();
		if (!CommonUtility.Utility.isNull(rcd)) {
			// A deleted value of "0" removes the clicked row; any other value puts the event's
			// record into that row.
			if (rcd.getDeleted().equals("0")) {
				DateTime dateTime = new DateTime(Long.parseLong(rcd.getAction_time()));
                // Key in the same date-and-weekday form used for the mObjects keys.
                String key = dateTime.toString("yyyy-MM-dd") + "  周" + AllRecordActivity.DAY_OF_WEEK.get(dateTime.getDayOfWeek());
                ArrayList<Object> collection = mObjects.get(key);
                if (!CommonUtility.Utility.isNull(collection)) {                    
                    if (!collection.isEmpty()) {                       
                        // The first entry is removed whichever record changed; only the size left
                        // over decides whether the header goes.
                        collection.remove(0);
                    }
                }
                mRecordSections.remove(mCurrentPosition);
                if (!CommonUtility.Utility.isNull(collection) && collection.isEmpty()) {
                    // When the day's last record is removed, the row just above it, its day
                    // header, goes too: a day with one record loses both rows.
                    mRecordSections.remove(mCurrentPosition - 1);
                }
            } else {
                mRecordSections.get(mCurrentPosition).obj = rcd;
            }
            mAllRecordAdapter.notifyDataSetChanged();
            updateRecordNum();
		}
	}

	/**
	 * Hook that subclasses override to refresh the count text after a change; empty here.
	 */
	public void updateRecordNum() {

	}

	/**
	 * Static so that other screens can open a record the same way.
	 */
	public static void forwardItemClick(Activity activity, View v) {
		SectionRow sectionRow = (SectionRow) CommonUtility.UIUtility.getObjFromView(v);
		// Only record rows (type 0) open a screen; header rows and views without a row do nothing.
		if (!CommonUtility.Utility.isNull(sectionRow) && sectionRow.type == 0) {
			Rcd record = (Rcd) sectionRow.obj;
			// The record type is stored as text and parsed as an int; a type with no branch below
			// opens nothing.
			int type = Integer.parseInt(record.getType());
			if (type == RecordType.BLOOD.intVal()) {
				BloodSugarContent bloodSugarContent = record.getContent(BloodSugarContent.class);
				// Blood sugar readings that came from a device open the device-reading screen,
				// while manual ones open the editor with their situation.
				if (bloodSugarContent.isBluetoothData() || bloodSugarContent.isConfidantBoxData() || bloodSugarContent.isThreeGlucoseMeter()||bloodSugarContent.isContinuousBlood()) {
					RcdBluetoothBloodSugarActivity_.intent(activity).mRcd(record).start();
				} else {
					EditRcdBloodSugarActivity_.intent(activity).mRcd(record).mSituation(bloodSugarContent.bldsugar_situation).start();
				}
			} else if (type == RecordType.MEAL.intVal()) {
				RcdFoodActivity_.intent(activity).mRcd(record).start();
			} else if (type == RecordType.EXERCISE.intVal()) {
				RcdSportActivity_.intent(activity).mRcd(record).start();
			} else if (type == RecordType.DRUG.intVal()) {
				RcdDrugUseAndInsulinActivity_.intent(activity).mRcd(record).start();
			} else if (type == RecordType.INSULIN.intVal()) {
				// Insulin records share the drug screen, with isInsulin set.
				RcdDrugUseAndInsulinActivity_.intent(activity).mRcd(record).isInsulin(true).start();
			} else if (type == RecordType.BLDPRESSURE.intVal()) {
				RcdBloodPressureActivity_.intent(activity).mRcd(record).start();
            }else if (type == RecordType.WH.intVal()) {
				RcdHWActivity_.intent(activity).mRcd(record).start();
			}else if (type == RecordType.EXAM.intVal()) {
				RcdCheckActivity_.intent(activity).mRcd(record).start();
			}else if ( type == RecordType.MOOD.intVal()) {
				// mood records open no detail page
			}else if (type == RecordType.HBA.intVal()) {
                RcdHBAActivity_.intent(activity).mRcd(record).start();
            }
			else if (type == RecordType.DOCTOR_RECORD.intVal()) {
                DRcdDoctorRecordActivity_.intent(activity).mRcd(record).start();
            }
		}
	}
}
