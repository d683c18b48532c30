/*
 * Row view that shows one weekday's label and a doctor's working time ranges, parsed from a JSON
 * array. The ranges are joined two per line.
 */
package com.evdetec.patient.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.DoctorSchedule;

import java.util.LinkedHashMap;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EViewGroup(R.layout.item_doctor_work_time)
public class DoctorWorkTimeView extends LinearLayout {
    public DoctorWorkTimeView(Context context) {
        super(context);
    }

    public DoctorWorkTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @ViewById(R.id.text_date)
    TextView mTextDate;
    @ViewById(R.id.text_work_time)
    TextView mTextWorkTime;

    /**
     * Insertion-ordered map from upper-case English weekday names to Chinese labels. It is static
     * and public, so it is shared by every row.
     */
    public static LinkedHashMap<String, String> MDAYOFWEEK = new LinkedHashMap<String, String>();

    static {
        MDAYOFWEEK.put("MONDAY", "周一");
        MDAYOFWEEK.put("TUESDAY", "周二");
        MDAYOFWEEK.put("WEDNESDAY", "周三");
        MDAYOFWEEK.put("THURSDAY", "周四");
        MDAYOFWEEK.put("FRIDAY", "周五");
        MDAYOFWEEK.put("SATURDAY", "周六");
        MDAYOFWEEK.put("SUNDAY", "周日");
    }


    public void setWorkSchedule(String key, JSONArray jsonArray) {
        // The key is upper-cased so that "monday" also matches. An unknown key gives null text.
        mTextDate.setText(MDAYOFWEEK.get(key.toUpperCase()));
        List<DoctorSchedule> mLists = CommonUtility.JSONObjectUtility.convertJSONArray2ArrayReflect(jsonArray, DoctorSchedule.class);
        StringBuilder mSbWorkTime = new StringBuilder();

        for(int i = 0, length = mLists.size(); i < length; i++){
            DoctorSchedule mDoctorSchedule = mLists.get(i);
            mSbWorkTime.append(mDoctorSchedule.startTime).append("-").append(mDoctorSchedule.endTime);
            // Odd indexes end a line, and even indexes add ";". For ranges A, B, C the text
            // becomes "A;B\nC;".
            if(i % 2 == 1 && i > 0){
                mSbWorkTime.append("\n");
            }else{
                mSbWorkTime.append(";");
            }
        }
        String mWorkTim = mSbWorkTime.toString();

        // The last separator is cut off, so "A;B\nC;" becomes "A;B\nC". An empty list is not
        // trimmed.
        if(!CommonUtility.Utility.isNull(mWorkTim)){
            mWorkTim = mWorkTim.substring(0,mWorkTim.length() - 1);
        }
        mTextWorkTime.setText(mWorkTim);
    }
}
