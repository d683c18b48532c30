/*
 * One drug inside a drug reminder: its id, default dose, alias, route and its list of doses per
 * intake moment.
 */
package com.alnedex.py.record.drug.remind.content;

import java.util.ArrayList;
import java.util.List;

public class DrugAlarmContent {
    public String drug_id;//药品ID
    public String drug_dose = "0";//药品剂量
    public String alias = "其它"; //药品别名
    public String drug_type; //药品口服或注射
    public List<DrugUseMomentAlarmContent> drug_doses = new ArrayList<>();

    public String getMoments() {
        StringBuilder builder = new StringBuilder();
        for (DrugUseMomentAlarmContent moment : drug_doses) {
            builder.append(moment.moment).append("|");
        }
        // The trailing separator is dropped, so moments "08:00" and "20:00" give "08:00|20:00"; an
        // empty dose list gives null, not an empty string.
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : null;
    }

}
