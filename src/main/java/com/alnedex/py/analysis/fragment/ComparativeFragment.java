/*
 * Opens the record page that matches a clicked record's type, passing the record, and then lets
 * the parent handle the click as well. Blood sugar records split further. Records flagged by any
 * of the four device checks open the bluetooth record page. All other blood sugar records open the
 * editor, along with their bldsugar_situation. Mood records open nothing here.
 */
package com.alnedex.py.analysis.fragment;

import com.alnedex.pd.analysis.fragment.PDComparativeFragment;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.record.activity.DRcdDoctorRecordActivity_;
import com.alnedex.pd.record.content.bloodsugar.BloodSugarContent;
import com.alnedex.pd.record.utility.RecordType;
import com.alnedex.py.bluetooth.activity.RcdBluetoothBloodSugarActivity_;
import com.alnedex.py.record.bloodsugar.activity.EditRcdBloodSugarActivity_;
import com.alnedex.py.record.drug.activity.RcdDrugUseAndInsulinActivity_;
import com.alnedex.py.record.food.activity.RcdFoodActivity_;
import com.alnedex.py.record.more.check.activity.RcdCheckActivity_;
import com.alnedex.py.record.more.check.activity.RcdHBAActivity_;
import com.alnedex.py.record.more.hw.activity.RcdHWActivity_;
import com.alnedex.py.record.more.pressure.activity.RcdBloodPressureActivity_;
import com.alnedex.py.record.sport.activity.RcdSportActivity_;

import org.androidannotations.annotations.EFragment;

@EFragment
public class ComparativeFragment extends PDComparativeFragment {

    @Override
    public void onItemClick(Rcd rcd) {
        // The type is stored as text and must be integer text, or parseInt throws before any page
        // opens. A type that matches no branch opens nothing, but it still reaches the parent.
        int type = Integer.parseInt(rcd.getType());
        if (type == RecordType.BLOOD.intVal()) {
            BloodSugarContent bloodSugarContent = rcd.getContent(BloodSugarContent.class);
            // getContent must return a content object here, because its flags are read without a
            // null check.
            if (bloodSugarContent.isBluetoothData() || bloodSugarContent.isConfidantBoxData()||bloodSugarContent.isThreeGlucoseMeter() || bloodSugarContent.isContinuousBlood()) {
                RcdBluetoothBloodSugarActivity_.intent(activity).mRcd(rcd).start();
            } else {
                EditRcdBloodSugarActivity_.intent(activity).mRcd(rcd).mSituation(bloodSugarContent.bldsugar_situation).start();
            }
        } else if (type == RecordType.MEAL.intVal()) {
            RcdFoodActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.EXERCISE.intVal()) {
            RcdSportActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.DRUG.intVal()) {
            RcdDrugUseAndInsulinActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.INSULIN.intVal()) {
            // Drug and insulin records share one activity; the isInsulin extra switches it to the
            // insulin form.
            RcdDrugUseAndInsulinActivity_.intent(activity).mRcd(rcd).isInsulin(true).start();
        } else if (type == RecordType.BLDPRESSURE.intVal()) {
            RcdBloodPressureActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.WH.intVal()) {
            RcdHWActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.EXAM.intVal()) {
            RcdCheckActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.MOOD.intVal()) {
            // mood records open no page
        } else if (type == RecordType.HBA.intVal()) {
            RcdHBAActivity_.intent(activity).mRcd(rcd).start();
        } else if (type == RecordType.DOCTOR_RECORD.intVal()) {
            DRcdDoctorRecordActivity_.intent(activity).mRcd(rcd).start();
        }

        // Runs after any page start, for every type, including ones that open nothing.
        super.onItemClick(rcd);
    }
}
