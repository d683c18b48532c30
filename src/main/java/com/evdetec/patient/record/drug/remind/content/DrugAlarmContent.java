/*
 * Gson model for one drug in a reminder plan: its id, dose, form and the list of times it is
 * taken.
 */
package com.evdetec.patient.record.drug.remind.content;

import java.util.ArrayList;
import java.util.List;

public class DrugAlarmContent {
    public String drug_id;
    //每次用药数量
    public String drug_dose = "0";
    //服药剂型
    public String drug_type;
    //用药信息
    public List<DrugUseMomentAlarmContent> drug_doses = new ArrayList<DrugUseMomentAlarmContent>();

    /**
     * Joins each moment with "|", e.g. moments 08:00 and 20:00 give "08:00|20:00"; with no doses
     * it returns null, not an empty string.
     */
    public String getMoments() {
        StringBuilder builder = new StringBuilder();
        for (DrugUseMomentAlarmContent drugUseMomentAlarmContent : drug_doses) {
            builder.append(drugUseMomentAlarmContent.moment).append("|");
        }
        String result = null;
        int length = builder.length();
        if (length > 0) {
            // Taking all but the last character drops the trailing separator.
            result = builder.substring(0, length - 1);
        }
        return result;
    }
}
