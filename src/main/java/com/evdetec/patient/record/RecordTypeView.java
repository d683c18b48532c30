/*
 * Slide-up panel of nine check boxes for filtering records by category. Each box maps to a fixed
 * array of RecordType int values. A click passes the matching array to the registered listener, if
 * one is set, and then animates the panel out. The all-records box sends an empty array.
 */
package com.evdetec.patient.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.record.utility.RecordType;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewsById;

/**
 * 项目名称：com.evdetec.patient
 */
@EViewGroup(R.layout.view_record_types)
public class RecordTypeView extends LinearLayout {

    /**
     * Empty array, sent for the all-records box and used as the default when a clicked id matches
     * no case.
     */
    private final Object[] mAllRecordType      = new Object[]{};
    private final Object[] mBloodSugarRecordType      = new Object[]{RecordType.BLOOD.intVal()};
    /**
     * Some categories carry two types: drug with insulin, sport with pedometer, and check with
     * HBA.
     */
    private final Object[] mDrugRecordType      = new Object[]{RecordType.DRUG.intVal(), RecordType.INSULIN.intVal()};
    private final Object[] mMealRecordType      = new Object[]{RecordType.MEAL.intVal()};
    private final Object[] mSportRecordType      = new Object[]{RecordType.EXERCISE.intVal(), RecordType.PEDOMETER.intVal()};
    private final Object[] mMoodRecordType      = new Object[]{RecordType.MOOD.intVal()};
    private final Object[] mHWRecordType      = new Object[]{RecordType.WH.intVal()};
    private final Object[] mBloodPressureRecordType      = new Object[]{RecordType.BLDPRESSURE.intVal()};
    private final Object[] mCheckRecordType      = new Object[]{RecordType.EXAM.intVal(), RecordType.HBA.intVal()};

    /**
     * Holds the nine boxes in the order of these ids; the subclass's view binding fills it.
     */
    @ViewsById({R.id.check_all_record, R.id.check_blood_sugar, R.id.check_drug, R.id.check_meal, R.id.check_sport, R.id.check_mood, R.id.check_hw, R.id.check_blood_pressure, R.id.check_check})
    List<CheckBox>                     mRecordTypes;

    private OnRecordTypeSelectedListener mListener;

    public RecordTypeView(Context context) {
        super(context);
    }

    public RecordTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each box's top drawable (index 1 of getCompoundDrawables) is given square bounds from 1 to
     * the size_dp_70 pixel size. A box with no top drawable would throw here.
     */
    @AfterViews
    void initData() {
        int width = getResources().getDimensionPixelSize(R.dimen.size_dp_70);
        for (int i = 0; i < mRecordTypes.size(); i++) {
            CheckBox radioButton = mRecordTypes.get(i);
            Drawable currentDrawable = radioButton.getCompoundDrawables()[1];
            currentDrawable.setBounds(1, 1, width, width);
            radioButton.setCompoundDrawables(null, currentDrawable, null, null);
        }
    }

    @Click({R.id.check_all_record, R.id.check_blood_sugar, R.id.check_drug, R.id.check_meal, R.id.check_sport, R.id.check_mood, R.id.check_hw, R.id.check_blood_pressure, R.id.check_check})
    void onClick(View v) {
        // Stays the empty all-records array if the id matches no case.
        Object[] types = mAllRecordType;
        switch (v.getId()) {
        	case R.id.check_all_record:
                types = mAllRecordType;
                break;
            case R.id.check_blood_sugar:
                types = mBloodSugarRecordType;
                break;
            case R.id.check_drug:
                types = mDrugRecordType;
                break;
            case R.id.check_meal:
                types = mMealRecordType;
                break;
            case R.id.check_sport:
                types = mSportRecordType;
                break;
            case R.id.check_mood:
                types = mMoodRecordType;
                break;
            case R.id.check_hw:
                types = mHWRecordType;
                break;
            case R.id.check_blood_pressure:
                types = mBloodPressureRecordType;
                break;
            case R.id.check_check:
                types = mCheckRecordType;
                break;
        }

        // The listener is optional, but the panel is dismissed on every click.
        if (!CommonUtility.Utility.isNull(mListener)) {
            mListener.onRecordTypeSelected(types);
        }
        dismiss();
    }

    public void setOnRecordTypeSelectedListener(OnRecordTypeSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Plays the push-up-in animation through the animation helper.
     */
    public void show(){
        CommonUtility.AnimationUtility.show(this, R.anim.push_up_in);
    }

    public void dismiss(){
        CommonUtility.AnimationUtility.hide(this, R.anim.push_up_out);
    }

    /**
     * Varargs callback; the all-records choice arrives with zero arguments.
     */
    public interface OnRecordTypeSelectedListener {
        public void onRecordTypeSelected(Object... type);
    }
}
